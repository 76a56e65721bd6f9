/*
 * Turns an incoming alarm JSON message into an AlarmMsgInfo and hands it, with a Result, to
 * SdkManager.dispatch under code 48, whether parsing worked or not. A message counts as valid only
 * when it has a "msg" string and an "aid" array of exactly three entries. The third aid entry
 * decides the alarm level. The offline flag given to the constructor is copied onto each parsed
 * alarm.
 */
package com.ralvitra.sdk.notify;

import com.ralvitra.sdk.domain.AlarmMsgInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmNotification extends JsonMessage {

    private static final String TAG = AlarmNotification.class.getSimpleName();

    /**
     * device is offline?
     */
    private boolean offline = false;

    public AlarmNotification() {
        super();
    }

    public AlarmNotification(boolean isOffline) {
        super();
        offline = isOffline;
    }

    @Override
    public boolean handleResponse(JSONObject json) throws JSONException {
        Result result = new Result();
        boolean failed = false;

        // A null message skips all parsing below but is still dispatched, with code -17 and a
        // non-success result.
        if (json == null) {
            failed = true;
            super.errorCode = "-17";
            Log.e(TAG, "Alarm消息返回的Json数据为空.");
        }

        AlarmMsgInfo msgInfo = new AlarmMsgInfo();

        try {
            if (!failed && (!json.has("aid") || !json.has("msg"))) {
                failed = true;
                super.errorCode = "-17";
            }
            // The device id is the inherited ip field, and it is set even for rejected messages.
            msgInfo.setDeviceId(ip);
            if (!failed) {
                JSONArray jsonArray = json.getJSONArray("aid");

                // A wrong length only marks failure and parsing goes on. With fewer than three
                // entries, getInt(2) throws, and the catch replaces -17 with -15.
                if (3 != jsonArray.length()) {
                    failed = true;
                    super.errorCode = "-17";
                }

                msgInfo.setContent(json.getString("msg"));

                // The level is "6" only when the third aid entry is 6; any other value, such as 3,
                // gives "5".
                if ("6".equals(String.valueOf(jsonArray.getInt(2)))) {
                    msgInfo.setLevel("6");
                } else {
                    msgInfo.setLevel("5");
                }

                msgInfo.setOffline(offline);
                if (json.has("ts")) {
                    msgInfo.setRecvTime(json.getString("ts"));
                } else {
                    // Without "ts", the receive time is the current time in whole seconds; for
                    // example, 12345678 ms becomes "12345".
                    msgInfo.setRecvTime(String.valueOf(System.currentTimeMillis() / 1000));
                }

                if (!failed) {
                    super.errorCode = "0";
                    result.setSuccess(Result.SUCCESS);
                }
            }
        } catch (Exception e) {
            // Any parse error is reported as -15, and failed keeps the value it had.
            super.errorCode = "-15";
        }

        result.setErrorCode(errorCode);

        SdkManager.getInstance().dispatch(
                48, result, msgInfo);

        return failed;
    }
}
