/*
 * Loads a device's timer tasks with GET to v2Url + /app/timertasks/{deviceId} and turns each
 * object in the reply's "data" array into a DeviceTimerTask. The tasks list is shared state:
 * handleData appends to it, and notifyResult attaches it to the DeviceTimerTasks wrapper just
 * before dispatching under event 59. A failure therefore still delivers whatever list exists,
 * which is empty if parsing never ran.
 */
package com.ralvitra.sdk.request3;

import android.text.TextUtils;

import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceTimeTaskActionType;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceTimeTaskType;
import com.ralvitra.sdk.domain.DeviceTimerTask;
import com.ralvitra.sdk.domain.DeviceTimerTasks;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDeviceTimerTasks extends BaseRequest {
	protected final static String TAG = GetDeviceTimerTasks.class.getSimpleName();
	
	private String deviceId;
	private DeviceTimerTasks timerTasks = new DeviceTimerTasks();
	private List<DeviceTimerTask> tasks = new ArrayList<DeviceTimerTask>();
	
	/**
	 * A null deviceId dispatches failure with "-9" right here. deviceId and method are then left
	 * unset, so getUrl returns null.
	 */
	public GetDeviceTimerTasks(String deviceId) {
		super();
		if (deviceId == null) {
			Log.e(TAG, "deviceId null.");
			errorCode = "-9";
			notifyResult(false);
		} else {
			method = "GET";
			this.deviceId = deviceId;
		}
	}

	@Override
	protected void handleData(JSONObject json) {
		if (json == null) {
			errorCode = "-17";
			notifyResult(false);
		} else if (json.has("data")) {
			JSONArray array = json.optJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.opt(i);
					if (object != null) {
						DeviceTimerTask task = new DeviceTimerTask();
						task.setTaskId(object.optString("taskId"));
						task.setDeviceId(object.optString("did"));
						task.setAid(object.optString("dvid"));
						task.setValue(object.optString("value"));
						task.setNote(object.optString("note"));
						// A missing "enable" defaults to 1, so only an explicit 0 disables the
						// task.
						if (object.optInt("enable", 1) == 0) {
							task.setEnable(false);
						} else {
							task.setEnable(true);
						}
						task.setExpired(object.optBoolean("expired"));
						// optString also returns numbers as text, so "period" may arrive as 7 or
						// "7". A non-numeric value is logged and the period stays unset.
						if (!TextUtils.isEmpty(object.optString("period"))) {
							try {
								task.setPeriod(Integer.valueOf(object.optString("period")));
							} catch (NumberFormatException e) {
								Log.e(TAG, "setPeriod error" + e.getMessage());
							}
						}
						task.setTime(object.optInt("time"));
						// Every parsed task gets action type OPT, whatever the reply says.
						task.setActionType(DeviceTimeTaskActionType.OPT);
						// A missing "type" defaults to 2. Only 1 maps to PERIOD; any other value,
						// for example 2 or 3, stays ONCE.
						int type = object.optInt("type", 2);
						DeviceTimeTaskType timeTaskType = DeviceTimeTaskType.ONCE;
						switch (type) {
						case 1:
							timeTaskType = DeviceTimeTaskType.PERIOD;
							break;
						}
						task.setType(timeTaskType);
						tasks.add(task);
					}
				}
			}
			// Success is reported even when "data" is empty or is not an array; in that case
			// optJSONArray gave null and the list stays empty.
			notifyResult(true);
		} else {
			errorCode = "-17";
			notifyResult(false);
			Log.e(TAG, "no data.");
		}	
	}

	@Override
	protected void onFailure() {
		notifyResult(false);
	}

	@Override
	public String getUrl() {
		if (deviceId == null) {
			return null;
		} else {
			return SdkConstants.v2Url + "/app/timertasks/" + deviceId;
		}
	}
	
	private void notifyResult(boolean success) {
		Result result = new Result();
		if (success) {
			errorCode = "0";
			result.setSuccess(Result.SUCCESS);
		}
		result.setErrorCode(errorCode);
		timerTasks.setDeviceTimerTaskList(tasks);
		SdkManager.getInstance().dispatch(
				59,
				result, 
				timerTasks);
	}
}
