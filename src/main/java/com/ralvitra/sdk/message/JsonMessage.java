/*
 * Adds JSON handling on top of BaseMessage. encode sends the to/sid/cmd/mid payload in one of two
 * forms: a 0x11 packet keyed with a check code, or, on plain-text LAN connections, a
 * newline-terminated line. handleResponse checks the reply's code and calls onResponse or onError,
 * which subclasses override.
 */
package com.ralvitra.sdk.message;

import com.ralvitra.sdk.manager.DeviceStore;
import com.ralvitra.sdk.connect.SocketConnection;
import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.LanConfig;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 消息基类
 */
public class JsonMessage extends BaseMessage {
    private static final String TAG = JsonMessage.class.getSimpleName();

    protected String cmd = null;
    protected String mid = null;

    protected String ip = null;
    protected String sid = null;
    protected int retryCount = 0;

    public JsonMessage() {
        // mid is a String, so nextId's result is concatenated with a random 0..99 rather than
        // added to it; "500" and 37 give "50037".
        mid = SdkManager.nextId() + (int)(Math.random()*100);
    }

    protected void onError() {
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean handleResponse(JSONObject json) throws JSONException {
        if (json == null) {
            Log.e(TAG, "\u8fd4\u56de\u7684Json\u6570\u636e\u4e3a\u7a7a.");
            return false;
        }

        Log.i(TAG, "RECV:" + json.toString());
        // A missing code counts as success. Code 0 calls onResponse and returns true; any other
        // code stores the looked-up message, calls onError and returns false.
        if (json.has("code")) {
            int code = json.getInt("code");
            errorCode = String.valueOf(code);
            if (code == 0) {
                onResponse(json);
            } else {
                errorMessage = ErrorCodeManager.getInstance().lookup(errorCode);
                onError();
                return false;
            }
        } else {
            errorCode = "0";
            onResponse(json);
        }
        return true;
    }

    @Override
    public byte[] encode(SocketConnection connection) {
        // A framed packet is used unless the connection is plain text to a LAN device;
        // login-server and server connections are always framed.
        if (!connection.isPlainText() || connection.isLoginServer() || connection.isServer()) {
            String payload = buildPayload();

            Log.i(TAG, "SEND\uff1a" + payload);

            byte[] content = null;
            if (payload != null) {
                content = payload.getBytes();
            }

            String checkCode;
            // The check code is the user password on server connections. Otherwise it is the LAN
            // pin of the stored device whose id equals the connection's server type, or null when
            // no such device is stored.
            if (connection.isServer()) {
                checkCode = SdkManager.getInstance().getUser().getPassword();
            } else {
                LanConfig device = DeviceStore.getInstance().findDevice(connection.getServerType());
                if (device != null) {
                    checkCode = device.getLanPin();
                } else {
                    checkCode = null;
                    Log.e(TAG, "\u8bbe\u5907\u4e0d\u5b58\u5728" + connection.getServerType());
                }
            }
            return DataUtil.buildPacket((byte) 0x11, connection.nextSequence(), content, null, checkCode);
        } else {
            // Plain-text mode uses buildRawPayload, which subclasses can override separately from
            // buildPayload.
            String payload = buildRawPayload();
            Log.i(TAG, "SEND\uff1a" + payload);
            return (payload + "\n").getBytes();
        }

    }

    public String buildPayload() {
        return DataUtil.buildJson(
                new String[]{"to", "sid", "cmd", "mid"},
                new Object[]{to, sid, cmd, mid});
    }

    protected void onResponse(JSONObject json) throws JSONException {

    }

    public String buildRawPayload() {
        return DataUtil.buildJson(
                new String[]{"to", "sid", "cmd", "mid"},
                new Object[]{to, sid, cmd, mid});
    }

    public String getMid() {
        return mid;
    }

    public String getCmd() {
        return cmd;
    }
}
