/*
 * Lists the users of a device with GET /users/{deviceId}. Each object in the reply's "data" array
 * becomes a DeviceUser appended to the shared DeviceUsersInfo, and that object is dispatched under
 * event 21 on both success and failure.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.DeviceUsersInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *获取设备对应用户列表 
 *
 */
public class GetDeviceUsers extends BaseRequest {
	private DeviceUsersInfo deviceUsers = new DeviceUsersInfo();

	public GetDeviceUsers(String deviceId) {
		super();
		method = "GET";
		path = "/users/" + deviceId;
	}

	@Override
	protected void handleData(JSONObject json) throws JSONException {
		// A reply without "data" fails with "-17" before any user is added.
		if (!json.has("data")) {
			errorCode = "-17";
			notifyResult(false);
			return;
		}

		// getJSONArray throws JSONException when "data" is not an array; that exception leaves
		// handleData through its throws clause, and no result is dispatched from here.
		JSONArray stringJsonArray = json.getJSONArray("data");
		if (stringJsonArray == null) {
			errorCode = "-17";
			notifyResult(false);
			return;
		}

		for (int i = 0; i < stringJsonArray.length(); i++) {
			DeviceUsersInfo.DeviceUser deviceUser = new DeviceUsersInfo.DeviceUser();

			JSONObject object = stringJsonArray.getJSONObject(i);
			// Each field is copied only when present, so absent ones keep DeviceUser's defaults.
			// getJSONObject above throws if an entry is not an object.
			if (object.has("uid")) {
				deviceUser.setUid(object.getString("uid"));
			}
			if (object.has("telephone")) {
				deviceUser.setTelephone(object.getString("telephone"));
			}
			if (object.has("nickname")) {
				deviceUser.setNickName(object.getString("nickname"));
			}
			if (object.has("avatar")) {
				deviceUser.setPhotoUrl(object.getString("avatar"));
			}
			// Only "host" equal to 1 marks a host; a missing value, 0 or 2 all give false.
			int host = object.optInt("host", 0);
			if (host == 1) {
				deviceUser.setHost(true);
			} else {
				deviceUser.setHost(false);
			}
			deviceUsers.getDeviceUserList().add(deviceUser);
		}

		notifyResult(true);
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
				21, 
				result,
				deviceUsers);
	}

}
