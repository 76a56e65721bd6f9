/*
 * Asks the server to restore a device to factory settings with POST /reset/{deviceId}. The
 * caller's pin and timestamp go in a JSON body, and the outcome is reported under event 47 with
 * the device id. Any reply reaching handleData counts as success.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备恢复出厂设置 
 *
 */
public class ResetDevice extends BaseRequest {
	private String deviceId;
	private String pin;
	private String timestamp;
	
	public ResetDevice(String deviceId, String pin, String timestamp) {
		super();
		this.deviceId = deviceId;
		this.pin = pin;
		this.timestamp = timestamp;
		method = "POST";
		path = "/reset/" + deviceId;
	}
	
	@Override
	protected void handleData(JSONObject json) throws JSONException {
		notifyResult(true);
	}

	@Override
	public String getBody() {
		// pin and timestamp are passed on exactly as given; the constructor checks neither, so
		// nulls reach buildJson unchanged.
		return DataUtil.buildJson(
				new String[] {"pin", "timestamp"}, 
				new Object[] {pin, timestamp});
	}

	@Override
	protected void onFailure() {
		notifyResult(false);
	}
	
	/**
	 * Success sets errorCode to "0"; failure keeps the base request's errorCode.
	 */
	private void notifyResult(boolean isSuccess) {
		Result result = new Result();
		if (isSuccess) {
			errorCode = "0";
			result.setSuccess(Result.SUCCESS);
		}
		result.setErrorCode(errorCode);
		SdkManager.getInstance().dispatch(
				47, 
				result,
				deviceId);
	}
}
