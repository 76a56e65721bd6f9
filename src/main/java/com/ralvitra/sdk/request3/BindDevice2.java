/*
 * Requests binding of a device with a GET to /bind/{deviceId} and reports the outcome through
 * SdkManager under event 12, carrying the device id. The response body is never read, so any reply
 * that reaches handleData counts as success.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求绑定设备
 *
 */
public class BindDevice2 extends BaseRequest {
	private String deviceId;
	
	public BindDevice2(String deviceId) {
		super();
		method = "GET";
		path = "/bind/" + deviceId;
		this.deviceId = deviceId;
	}
	
	@Override
	protected void handleData(JSONObject json) throws JSONException {
		notifyResult(true);
	}

	@Override
	protected void onFailure() {
		notifyResult(false);
	}
	
	/**
	 * On success errorCode is overwritten with "0"; on failure the errorCode already held by the
	 * base request is copied into the Result unchanged.
	 */
	private void notifyResult(boolean isSuccess) {
		Result result = new Result();
		if (isSuccess) {
			errorCode = "0";
			result.setSuccess(Result.SUCCESS);
		}
		result.setErrorCode(errorCode);
		SdkManager.getInstance().dispatch(
				12, 
				result,
				deviceId);
	}

}
