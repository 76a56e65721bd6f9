/*
 * Has no request body, so the outcome depends only on whether handleData or onFailure runs. Both
 * report through notifyResult, and handleData never looks at the reply.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONObject;

/**
 * Deletes a timer task with DELETE to /app/timertask/{taskId}. The result is dispatched as event
 * 58 with that id.
 */
public class DeleteTimerTask extends BaseRequest {
	protected final static String TAG = DeleteTimerTask.class.getSimpleName();
	
	private String taskId;
	
	public DeleteTimerTask(String taskId) {
		super();
		method = "DELETE";
		this.taskId = taskId;
	}

	@Override
	protected void handleData(JSONObject json) {
		notifyResult(true);
	}

	@Override
	protected void onFailure() {
		notifyResult(false);
	}

	/**
	 * Builds the full address from SdkConstants.v2Url instead of setting path. A null taskId is
	 * concatenated as the text "null".
	 */
	@Override
	public String getUrl() {
		return SdkConstants.v2Url + "/app/timertask/" + taskId;
	}
	
	/**
	 * Success forces errorCode to "0" before it is copied into the Result; failure passes on
	 * whatever errorCode the base request holds.
	 */
	private void notifyResult(boolean success) {
		Result result = new Result();
		if (success) {
			errorCode = "0";
			result.setSuccess(Result.SUCCESS);
		}
		result.setErrorCode(errorCode);
		SdkManager.getInstance().dispatch(
				58,
				result, 
				taskId);
	}
}
