/*
 * Builds an upgrade command for a target, with a payload carrying cmd, mid, to and a numeric type.
 * Replies go to the inherited handler unchanged, and a timeout is only logged.
 */
package com.ralvitra.sdk.request;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeRequest extends JsonMessage {
    /**
     * Class name.
     */
    private static final String TAG = UpgradeRequest.class.getSimpleName();

    /**
     * upgrade type.
     */
    private int upgradeType = 0;

    public UpgradeRequest(String to, RalvitraSDKConstant.MODULE_UPGRADE_TYPE type) {
        super();
        super.cmd = "upgrade";
        this.to = to;

        // DEVICE maps to 1; any other upgrade type, null included, maps to 0.
        if (type == RalvitraSDKConstant.MODULE_UPGRADE_TYPE.DEVICE) {
            upgradeType = 1;
        } else {
            upgradeType = 0;
        }
    }

    @Override
    public boolean handleResponse(JSONObject json) throws JSONException {
        return super.handleResponse(json);
    }

    @Override
    public String buildPayload() {
        return DataUtil.buildJson(
                new String[]{"cmd", "mid", "to", "type"},
                new Object[]{cmd, mid, to, upgradeType});
    }

    @Override
    public void onTimeout() {
        // The inherited timeout handling is not called; only a log line is written.
        Log.e(TAG, "发送消息超时");
    }
}
