/*
 * Sends a new device order with POST /device/sort. The constructor copies the caller's map of
 * device id to index into a JSON object, which getBody serializes. The outcome is dispatched under
 * event 41 with no payload besides the Result.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备排序
 *
 */
public class SortDevices extends BaseRequest {
	private JSONObject params = new JSONObject();
	
	public SortDevices(Map<String,Integer> deviceIdIndexs) {
		super();
		// A null map leaves params empty, so the body is "{}". A put that throws is logged and
		// skipped, and the other entries are kept.
		if(null!=deviceIdIndexs){
			for (Map.Entry<String, Integer> entry : deviceIdIndexs.entrySet()) {
				try {
					// For example, a map {d1=0, d2=1} becomes {"d1":0,"d2":1}; the order of keys
					// in the output is not fixed.
					params.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					Log.e(logTag,"初始化异常："+e.getMessage(),true);
					e.printStackTrace();
				}
			} 
		}
 		method = "POST";
		path = "/device/sort";
	}
	
	@Override
	protected void handleData(JSONObject json) throws JSONException {
		notifyResult(true);
	}

	@Override
	public String getBody() {
		return params.toString();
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
		SdkManager.getInstance().dispatch(
				41, 
				result);
	}
}
