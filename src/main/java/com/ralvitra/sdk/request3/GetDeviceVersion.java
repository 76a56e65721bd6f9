/*
 * Queries the versions of one device with GET /device/version/{did}. The reply may carry a
 * "device" object, a "module" object or both. Each one present is tagged with an "otaType" ("1"
 * for device, "0" for module), parsed into its own ModuleVersionInfo and dispatched separately
 * under event 39. A reply with neither key, or a failed request, sends the placeholder
 * defaultVersionInfo built in the constructor instead.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备版本信息
 *
 */
public class GetDeviceVersion extends BaseRequest {
	public final static String TAG = GetDeviceVersion.class.getSimpleName();
	
	private String deviceId = null;
	
	private ModuleVersionInfo defaultVersionInfo = null;
	
	private ModuleVersionInfo moduleVersion = null;
	private ModuleVersionInfo deviceVersion = null;
	
	
	
	public GetDeviceVersion(String did) {
		super();
		method = "GET";
		path = "/device/version/" + did;
		deviceId = did;
		defaultVersionInfo = new ModuleVersionInfo(deviceId);
	}
	
	@Override
	protected void handleData(JSONObject json) throws JSONException {
		if (!json.has("device") && !json.has("module") ) {
			Log.e(TAG,"查询版本信息，数据返回异常.");
			errorCode = "-17";
			notifyResult(false,defaultVersionInfo);
		} else {
			// When both keys are present, listeners receive two success events: device first, then
			// module.
			if(json.has("device")){
				JSONObject deviceJson = json.getJSONObject("device");
				// The tag is written into the reply object itself before that object is handed to
				// initFromJson.
				deviceJson.put("otaType", "1");
				
				deviceVersion = new ModuleVersionInfo(deviceId);
				deviceVersion.initFromJson(deviceJson);
				
				notifyResult(true,deviceVersion);
			}
			if(json.has("module")){
				JSONObject moduleJson = json.getJSONObject("module");
				moduleJson.put("otaType", "0");
				
				moduleVersion = new ModuleVersionInfo(deviceId);
				moduleVersion.initFromJson(moduleJson);
				
				notifyResult(true,moduleVersion);
			}
		}
	}

	@Override
	protected void onFailure() {
		notifyResult(false,defaultVersionInfo);
	}
	
	private void notifyResult(boolean isSuccess,ModuleVersionInfo version) {
		Result result = new Result();
		if (isSuccess) {
			errorCode = "0";
			result.setSuccess(Result.SUCCESS);
		}
		result.setErrorCode(errorCode);
		SdkManager.getInstance().dispatch(39, 
				result, 
				version);
	}

}
