/*
 * Reads one timer task with GET /app/timertask/<taskId> and converts the "data" object into a
 * DeviceTimerTask. A response with a "data" key counts as success even when its value is not an
 * object, in which case timerTask stays null in the dispatch. Missing fields fall back to the
 * defaults of optString, optInt and optBoolean, while enable defaults to true and the type to
 * ONCE. Results go out under code 60.
 */
package com.ralvitra.sdk.request3;

import android.text.TextUtils;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.DeviceTimerTask;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONObject;

public class DeviceTimerTaskQuery extends BaseRequest {
    protected static final String TAG = DeviceTimerTaskQuery.class.getSimpleName();
    private DeviceTimerTask timerTask = null;
    private String taskId;

    public DeviceTimerTaskQuery(String taskId) {
        method = "GET";
        this.taskId = taskId;
    }

    @Override
    public String getUrl() {
        String url = SdkConstants.v2Url;
        url += "/app/timertask/" + taskId;
        return url;
    }

    @Override
    protected void handleData(JSONObject data) {
        if (data == null) {
            errorCode = "-17";
            sendResult(false);
        } else {
            if (data.has("data")) {
                JSONObject taskData = data.optJSONObject("data");
                if (taskData != null) {
                    timerTask = new DeviceTimerTask();
                    timerTask.setTaskId(taskData.optString("taskId"));
                    timerTask.setDeviceId(taskData.optString("did"));
                    timerTask.setAid(taskData.optString("dvid"));
                    timerTask.setValue(taskData.optString("value"));
                    timerTask.setNote(taskData.optString("note"));
                    // An absent enable reads as 1, so only an explicit 0 disables the task.
                    if (taskData.optInt("enable", 1) == 0)
                        timerTask.setEnable(false);
                    else
                        timerTask.setEnable(true);
                    timerTask.setExpired(taskData.optBoolean("expired"));
                    // The period arrives as text; a non-numeric value is logged and leaves the
                    // period unset instead of failing the task.
                    if (!TextUtils.isEmpty(taskData.optString("period")))
                        try {
                            timerTask.setPeriod(Integer.valueOf(taskData.optString("period")));
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "setPeriod error" + e.getMessage());
                        }
                    timerTask.setTime(taskData.optInt("time"));
                    // Every parsed task is marked OPT, whatever the response contains.
                    timerTask.setActionType(RalvitraSDKConstant.DeviceTimeTaskActionType.OPT);
                    // Only type 1 maps to PERIOD; 2, which is also the value used when the key is
                    // absent, gives ONCE, as does any other value.
                    int type = taskData.optInt("type", 2);
                    RalvitraSDKConstant.DeviceTimeTaskType taskType = RalvitraSDKConstant.DeviceTimeTaskType.ONCE;
                    switch (type) {
                        case 1:
                            taskType = RalvitraSDKConstant.DeviceTimeTaskType.PERIOD;
                            break;
                    }
                    timerTask.setType(taskType);
                }
                sendResult(true);
            } else {
                errorCode = "-17";
                sendResult(false);
                Log.e(TAG, "no data.");
            }
        }
    }

    @Override
    protected void onFailure() {
        sendResult(false);
    }

    private void sendResult(boolean success) {
        Result result = new Result();

        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);

        SdkManager.getInstance().dispatch(60, result, timerTask);
    }
}
