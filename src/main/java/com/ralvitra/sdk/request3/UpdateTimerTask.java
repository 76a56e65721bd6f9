/*
 * Updates a device's timer task with PUT to v2Url + /app/timertask/{deviceId}. getBody turns the
 * DeviceTimerTaskParam into a flat JSON body and adds an "action" command string when the action
 * type is OPT. A validation failure in the constructor or in getBody dispatches failure under
 * event 57 at once, and getUrl or getBody then returns null. Any reply reaching handleData counts
 * as success.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceTimeTaskActionType;
import com.ralvitra.sdk.domain.DeviceTimerTaskParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTimerTask extends BaseRequest {
	protected final static String TAG = UpdateTimerTask.class.getSimpleName();
	
	private String deviceId;
	private DeviceTimerTaskParam param;
	
	/**
	 * A null param dispatches failure with "-9" at construction and leaves method, deviceId and
	 * param unset.
	 */
	public UpdateTimerTask(String deviceId, DeviceTimerTaskParam param) {
		super();
		if (param == null) {
			Log.e(TAG, "param null.");
			errorCode = "-9";
			notifyResult(false);
		} else {
			method = "PUT";
			this.deviceId = deviceId;
			this.param = param;
		}
	}

	@Override
	protected void handleData(JSONObject json) {
		notifyResult(true);
	}

	@Override
	protected void onFailure() {
		notifyResult(false);
	}

	@Override
	public String getUrl() {
		if (param == null) {
			return null;
		} else {
			return SdkConstants.v2Url + "/app/timertask/" + deviceId;
		}
	}
	
	@Override
	public String getBody() {
		String body = null;
		if (param != null) {
			JSONObject actionJ = null;
			
			// An OPT action needs deviceId, aid and value from param; if any is missing, getBody
			// fails with "-9" and builds no body.
			DeviceTimeTaskActionType type = param.getActionType();
			if (DeviceTimeTaskActionType.OPT == type) {
				try {
					if (param.getDeviceId() == null || param.getAid() == null
							|| param.getValue() == null) {
						Log.e(TAG, "type opt, deviceId or aid or value null.");
						errorCode = "-9";
						notifyResult(false);
						return null;
					}
					actionJ = new JSONObject();
					actionJ.put("cmd", "opt");
					actionJ.put("to", param.getDeviceId());
					actionJ.put("dvid", param.getAid());
					actionJ.put("value", param.getValue());
					// mid adds a random 0 to 99 to SdkManager.nextId(); for example, nextId 500
					// and a random 0.42 give 542.
					actionJ.put("mid", SdkManager.nextId() + 
							(int)(Math.random() * 100));
				} catch (JSONException e) {
					Log.e(TAG, "getContent error:" + e.getMessage());
					// "-15" marks a JSONException raised while building the action.
					errorCode = "-15";
					notifyResult(false);
					return null;
				}
			}
			
			Map<String, Object> params = new HashMap<String, Object>();
			// enable is always written, as 1 or 0, so the body holds at least this key.
			params.put("enable", param.isEnable() ? 1 : 0);
			if (param.getNote() != null) {
				params.put("note", param.getNote());
			}
			if (param.getDeviceId() != null) {
				params.put("did", param.getDeviceId());
			}
			if (param.getAid() != null) {
				params.put("dvid", param.getAid());
			}
			if (param.getValue() != null) {
				params.put("value", param.getValue());
			}
			if (param.getType() != null) {
				params.put("type", param.getType().getType());
			}
			if (actionJ != null) {
				// action is sent as a JSON string, not as a nested object.
				params.put("action", actionJ.toString());
			}
			// Period and time are sent when zero or positive; a negative value leaves the key out.
			if (param.getPeriod() >= 0) {
				params.put("period", param.getPeriod());
			}
			if (param.getTime() >= 0) {
				params.put("time", param.getTime());
			}
			
			String[] keys = null;
			Object[] values = null;
			if (!params.isEmpty()) {
				keys = new String[params.size()];
				values = new Object[params.size()];
				int i = 0;
				// HashMap iteration decides the key order in the body, while keys[i] and values[i]
				// stay paired.
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					keys[i] = entry.getKey();
					values[i] = entry.getValue();
					i++;
				}
			}
			if (keys != null && values != null) {
				body = DataUtil.buildJson(keys, values);
			} else {
				Log.e(TAG, "getContent not changed param");
				errorCode = "-9";
				notifyResult(false);
			}
		}
		return body;
	}
	
	/**
	 * deviceId is null here when the constructor rejected param, so that failure is dispatched
	 * with a null id.
	 */
	private void notifyResult(boolean success) {
		Result result = new Result();
		if (success) {
			errorCode = "0";
			result.setSuccess(Result.SUCCESS);
		}
		result.setErrorCode(errorCode);
		SdkManager.getInstance().dispatch(
				57,
				result, 
				deviceId);
	}
}
