/*
 * Renames a device with PUT /device/{deviceId}, sending the new name and sid as JSON, and reports
 * under event 29 with the device id. The reply content is not inspected.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameDevice extends BaseRequest {
	private String sid;
	private String deviceId;
	private String name;
	
	public RenameDevice(String deviceId, String sid, String name) {
		super();
		this.deviceId = deviceId;
		this.name = name;
		this.sid = sid;
		method = "PUT";
		path = "/device/" + deviceId;
	}
	
	/**
	 * Leaves sid null; getBody still passes that null to DataUtil.buildJson under the "sid" key.
	 */
	public RenameDevice(String deviceId, String name) {
		super();
		this.deviceId = deviceId;
		this.name = name;
		method = "PUT";
		path = "/device/" + deviceId;
	}

	@Override
	protected void handleData(JSONObject json) throws JSONException {
		notifyResult(true);
	}

	@Override
	public String getBody() {
		// Keys and values are matched by position, so both arrays must keep the same order and
		// length.
		return DataUtil.buildJson(
				new String[] {"name", "sid"}, 
				new Object[] {name, sid});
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
				29, 
				result,
				deviceId);
	}
}
