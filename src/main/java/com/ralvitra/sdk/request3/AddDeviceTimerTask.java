/*
 * Builds a POST request that adds a timer task for one device attribute and reports the outcome.
 * The constructor checks the parameter and copies the device id, aid and value into the result
 * object. getUrl and getBody then derive the endpoint and JSON body from the stored parameter, and
 * handleData reads the returned task id. Every path ends in sendResult, which dispatches the
 * shared taskResult with a Result carrying whatever errorCode holds at that moment.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.AddDeviceTimerTaskResult;
import com.ralvitra.sdk.domain.DeviceTimerTaskParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceTimerTask extends BaseRequest {
    protected static final String TAG = AddDeviceTimerTask.class.getSimpleName();
    private DeviceTimerTaskParam timerTaskParam;
    /**
     * Filled in the constructor so that failure callbacks still carry the device id, aid and
     * value; the task id is added only on success.
     */
    private AddDeviceTimerTaskResult taskResult = new AddDeviceTimerTaskResult();

    public AddDeviceTimerTask(DeviceTimerTaskParam param) {
        // A missing parameter, device id or aid fails the request at once, and timerTaskParam
        // stays null, so getUrl and getBody return null.
        if (param == null || param.getDeviceId() == null || param.getAid() == null) {
            Log.e(TAG, "param 参数错误.");
            errorCode = "-9";
            sendResult(false);
            return;
        }
        method = "POST";
        taskResult.setDeviceId(param.getDeviceId());
        taskResult.setAid(param.getAid());
        taskResult.setValue(param.getValue());
        this.timerTaskParam = param;
    }

    @Override
    public String getUrl() {
        if (timerTaskParam == null) {
            return null;
        }
        String url = SdkConstants.v2Url;
        url += "/app/timertask/add";
        return url;
    }

    @Override
    protected void handleData(JSONObject data) {
        if (data == null) {
            errorCode = "-17";
            sendResult(false);
        } else {
            // optString yields an empty string rather than null for an absent key, so the empty
            // check covers a response without task_id.
            String taskId = data.optString("task_id");
            if (taskId == null || taskId.isEmpty()) {
                errorCode = "-17";
                sendResult(false);
                return;
            }
            taskResult.setTaskId(taskId);
            sendResult(true);
        }
    }

    @Override
    public String getBody() {
        String json = null;
        if (timerTaskParam == null) {
            return null;
        }
        RalvitraSDKConstant.DeviceTimeTaskActionType actionType = timerTaskParam.getActionType();
        JSONObject action = new JSONObject();
        // Only the OPT action type fills the action object; for any other type the body carries an
        // empty object as the action.
        if (RalvitraSDKConstant.DeviceTimeTaskActionType.OPT == actionType) {
            try {
                action.put("cmd", "opt");
                action.put("to", timerTaskParam.getDeviceId());
                action.put("value", timerTaskParam.getValue());
                action.put("dvid", timerTaskParam.getAid());
                // The message id is the next SDK id plus a random offset from 0 to 99; for
                // example, next id 500 and a random draw of 0.42 give 542.
                action.put("mid", (SdkManager.nextId() + (int) (Math.random() * 100)));
            } catch (JSONException e) {
                Log.e(TAG, "getContent error:" + e.getMessage());
                errorCode = "-15";
                sendResult(false);
                return null;
            }
        }
        // Keys and values are paired by position, so both arrays must keep the same order and
        // length; enable is sent as 1 or 0.
        json = DataUtil.buildJson(new String[]{"enable", "note", "did", "dvid", "value", "type", "action", "period", "time"},
                new Object[]{timerTaskParam.isEnable() ? 1 : 0, timerTaskParam.getNote(), timerTaskParam.getDeviceId(),
                        timerTaskParam.getAid(), timerTaskParam.getValue(), timerTaskParam.getType().getType(),
                        action.toString(), timerTaskParam.getPeriod(), timerTaskParam.getTime()});
        return json;
    }

    @Override
    protected void onFailure() {
        sendResult(false);
    }

    private void sendResult(boolean success) {
        Result result = new Result();

        if (success) {
            // Success overwrites any earlier error code with "0", so a code left from an earlier
            // step does not reach the listener.
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(56, result, taskResult);
    }
}
