/*
 * Logs a user in to the login server and learns the long-connection server's address. encode sends
 * the user name and platform id, keyed with the password. On success, handleReply stores the
 * session key, credentials and user uid in SdkManager, and keeps the server IP, port and uid for
 * the getters. Failures and timeouts are reported as event 0 tagged with the user name.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.message.BaseMessage;
import com.ralvitra.sdk.connect.SocketConnection;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

/**
 * 登录服务器
 */
public class LoginMessage extends BaseMessage {
    private static final String TAG = LoginMessage.class.getSimpleName();
    private String userName = null;
    private String password = null;
    /**
     * Defaults to 1, and the constructor keeps the default when passed null, so platformId is not
     * null after construction.
     */
    private Integer platformId = 1;
    private String serverIp = null;
    private String uid = null;
    private int port = 0;

    public LoginMessage(String userName, String password, Integer platformId) {
        this.userName = userName;
        this.password = password;
        if (platformId != null) {
            this.platformId = platformId;
        }
    }

    public String getServerIp() {
        return this.serverIp;
    }

    @Override
    public boolean handleReply(byte[] head, byte[] body) {
        Result result = new Result();

        // A reply without a body is an error. The head's 16-bit code becomes errorCode, which is
        // replaced by -16 when ErrorCodeManager has no message for it.
        if (body == null) {
            int code = DataUtil.readUint16(head, 0);
            errorCode = String.valueOf(code);
            errorMessage = ErrorCodeManager.getInstance().lookup(errorCode);
            if (errorMessage == null) {
                errorCode = "-16";
            }
            result.setErrorCode(errorCode);
            SdkManager.getInstance().dispatch(0, result, userName);
            Log.e(TAG, "\u767b\u9646\u5931\u8d25 \uff1a" + errorMessage, true);
            return false;
        } else if (body.length < 104) {
            Log.e(TAG, "\u767b\u9646\u8fd4\u56de\u6570\u636e\u6709\u8bef", true);
            errorCode = "-17";
            result.setErrorCode(errorCode);
            SdkManager.getInstance().dispatch(0, result, userName);
            return false;
        } else {
            int headCode = DataUtil.readUint16(head, 0);
            int bodyCode = DataUtil.readUint16(body, 0);
            // The same code must appear in both head and body; a mismatch is reported as -17.
            if (headCode != bodyCode) {
                Log.e(TAG, "\u975e\u6cd5\u7684\u767b\u9646\u670d\u52a1\u5668\u8fd4\u56de" + headCode + "   " + bodyCode, true);
                errorCode = "-17";
                result.setErrorCode(errorCode);
                SdkManager.getInstance().dispatch(0, result, userName);
                return false;
            } else {
                uid = new String(body, 2, 32);
                String userUid = new String(body, 34, 32);
                String apiKey = new String(body, 66, 32);
                Log.i(TAG, "UID:" + userUid, true);
                // Each byte is masked to 0..255, so 0xC0 prints as 192 rather than -64.
                serverIp = (body[98] & 0xff) + "." + (body[99] & 0xff) + "." + (body[100] & 0xff) + "." + (body[101] & 0xff);
                port = DataUtil.readUint16(body, 102);
                Log.i(TAG, "\u957f\u8fde\u63a5\u670d\u52a1\u5668\u7684IP\u5730\u5740\uff1a" + serverIp + "  \u7aef\u53e3\uff1a" + port);
                SdkManager.getInstance().setSessionKey(apiKey);
                SdkManager.getInstance().setCredentials(userName, password);
                SdkManager.getInstance().getUser().setUid(userUid);
                if (platformId != null) {
                    SdkManager.getInstance().getUser().setUserPlatformId(platformId);
                }
                return true;
            }
        }
    }

    @Override
    public byte[] encode(SocketConnection connection) {
        if (userName == null) {
            return null;
        }
        // head holds byte 0x01, then platformId big-endian in bytes 1-2, then the user name;
        // platformId 1 and the name "ab" give 01 00 01 61 62.
        byte[] head = new byte[3 + userName.getBytes().length];
        head[0] = (byte) 0x01;
        head[1] = (byte) ((platformId >> 8) & 0xFF);

        head[2] = (byte) (platformId & 0xFF);
        System.arraycopy(userName.getBytes(), 0, head, 3, userName.getBytes().length);

        // extra holds a name length byte, the name, then seven fixed bytes 01 00 00 00 01 01 00,
        // so its size is 8 plus the name length.
        byte[] extra = new byte[8 + userName.getBytes().length];
        int index = 0;
        extra[index++] = (byte) (userName.getBytes().length & 0xFF);
        System.arraycopy(userName.getBytes(), 0, extra, index, userName.getBytes().length);
        index += userName.getBytes().length;

        extra[index++] = 0x01;

        extra[index++] = 0x00;
        extra[index++] = 0x00;
        extra[index++] = 0x00;

        extra[index++] = 0x01;
        extra[index++] = 0x01;
        extra[index++] = 0x00;

        Log.e(TAG, "getData userName=" + userName);

        return DataUtil.buildPacket((byte)0x09, connection.nextSequence(), extra, head, password);
    }

    public int getPort() {
        return port;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public void onTimeout() {
        Result result = new Result();
        result.setErrorCode("-4");
        SdkManager.getInstance().dispatch(0, result, userName);
    }
}
