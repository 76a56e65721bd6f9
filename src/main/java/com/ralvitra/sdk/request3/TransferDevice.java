/*
 * Transfers a device to another user with POST /transfer, naming both in the JSON body. The
 * outcome is reported under event 23 with only the Result, so listeners do not receive the device
 * id.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转移设备
 *
 */
public class TransferDevice extends BaseRequest {
	private String deviceId;
	private String targetUser;
	
	public TransferDevice(String deviceId, String targetUser) {
		super();
		this.deviceId = deviceId;
		this.targetUser = targetUser;
		method = "POST";
		path = "/transfer";
	}
	
	@Override
	protected void handleData(JSONObject json) throws JSONException {
		notifyResult(true);
	}

	@Override
	public String getBody() {
		// Pairs by position: "did" takes deviceId and "to" takes targetUser.
		return DataUtil.buildJson(
				new String[] {"did", "to"}, 
				new Object[] {deviceId, targetUser});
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
				23, 
				result);
	}
}
