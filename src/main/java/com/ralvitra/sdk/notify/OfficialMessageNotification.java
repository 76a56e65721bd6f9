/*
 * Reads an official message announcement into an OfficialMessageSummary. In a finally block it
 * dispatches the summary under code 24 with a Result, so listeners hear about both parsed and
 * broken messages. The type defaults to 1 when absent and decides where the "param" value is
 * stored. The method returns true only when every read succeeded.
 */
package com.ralvitra.sdk.notify;

import com.ralvitra.sdk.domain.OfficialMessageSummary;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialMessageNotification extends JsonMessage {

    /**
     * Class name.
     */
    public static final String TAG = OfficialMessageNotification.class.getSimpleName();

    /**
     * Constructor.
     */
    public OfficialMessageNotification() {
        super();
        super.cmd = "message";
    }

    @Override
    public boolean handleResponse(JSONObject json) throws JSONException {
        boolean success = false;
        Result result = new Result();
        // The code starts as success; only a JSONException changes it, to -15.
        super.errorCode = "0";

        OfficialMessageSummary officialMessageSummary = new OfficialMessageSummary();

        try {
            int type = 1;
            if (json.has("type")) {
                type = json.getInt("type");
            }
            officialMessageSummary.setType(type);
            String param = null;
            if (json.has("param")) {
                param = json.getString("param");
            }
            // Type 1 stores param as a message id and type 2 stores it as a URL; any other type
            // drops param.
            if (1 == type) {
                officialMessageSummary.setMsgId(param);
            } else if (2 == type) {
                officialMessageSummary.setUrl(param);
            }
            if (json.has("title")) {
                officialMessageSummary.setTitle(json.getString("title"));
            }
            result.setSuccess(Result.SUCCESS);

            success = true;

        } catch (JSONException e) {
            Log.e(TAG, "官方消息异常：" + e.getMessage(), true);
            e.printStackTrace();
            errorCode = "-15";
        } finally {
            result.setErrorCode(errorCode);

            SdkManager.getInstance().dispatch
                    (24, result, officialMessageSummary);
        }

        return success;
    }
}
