/*
 * Gathers version information for all of the user's devices with GET /devices/version. Each entry
 * of "data" is parsed into a ModuleVersionInfo, and so is every object in that entry's optional
 * "devs" array. All of them go into one flat DevicesModuleVersionInfo, which is dispatched under
 * event 26.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.DevicesModuleVersionInfo;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户下所有设备的版本信息
 *
 */
public class GetDevicesVersion extends BaseRequest {
	public final static String TAG = GetDevicesVersion.class.getSimpleName();
	
	private DevicesModuleVersionInfo devicesVersionInfo = new DevicesModuleVersionInfo();
	
	public GetDevicesVersion() {
		super();
		method = "GET";
		path = "/devices/version";
	}
	
	@Override
	protected void handleData(JSONObject json) throws JSONException {
		// Without "data" the call fails with "-17" and the still-empty collection is dispatched.
		if (!json.has("data")) {
			Log.e(TAG,"版本数据返回异常.");
			errorCode = "-17";
			notifyResult(false);
		} else {
			JSONArray dataJson = json.getJSONArray("data");
			// Each entry is added before its own devs, so data [A{devs:[a1,a2]}, B] yields A, a1,
			// a2, B.
			for (int i = 0; i < dataJson.length(); i++) {
				// getJSONObject and getJSONArray throw on wrong types. A throw mid-loop leaves the
				// earlier items in devicesVersionInfo, and this method dispatches nothing.
				JSONObject singleJson = dataJson.getJSONObject(i);
				ModuleVersionInfo moduleVersion = new ModuleVersionInfo();
				moduleVersion.initFromJson(singleJson);
				devicesVersionInfo.addModuleVersion(moduleVersion);
				
				if(singleJson.has("devs")){
					JSONArray devsJson = singleJson.getJSONArray("devs");
					for (int j = 0; j < devsJson.length(); j++) {
						JSONObject singleDevJson = devsJson.getJSONObject(j);
						ModuleVersionInfo deviceVersion = new ModuleVersionInfo();
						deviceVersion.initFromJson(singleDevJson);
						devicesVersionInfo.addModuleVersion(deviceVersion);
					}
					
					
				}
				
			}
			notifyResult(true);
		}
	}

	@Override
	protected void onFailure() {
		notifyResult(false);
	}
	
	private void notifyResult(boolean isSuccess) {
		Result result = new Result();
		if (isSuccess) {
			errorCode = "0";
			result.setSuccess(Result.SUCCESS);
		}
		result.setErrorCode(errorCode);
		SdkManager.getInstance().dispatch(26, 
				result, 
				devicesVersionInfo);
	}

}
