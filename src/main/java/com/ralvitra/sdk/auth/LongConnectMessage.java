/*
 * Logs in to the long-connection server for deviceId, keyed with the stored user password.
 * handleReply needs a two-byte head. A missing body means the head carries an error code. A body
 * whose code matches the head's means success, and its second 16-bit field sets LanConnectThread's
 * heartbeat interval. Every outcome, including a timeout, is reported as event 0 tagged with
 * callback.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.message.BaseMessage;
import com.ralvitra.sdk.connect.SocketConnection;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.manager.LanConnectThread;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

/**
 * TCP 长连接登录服务器
 */
public class LongConnectMessage extends BaseMessage {
    private static final String TAG = LongConnectMessage.class.getSimpleName();

	private String deviceId = null;
	private String callback = null;
	
	public LongConnectMessage(String callback, String deviceId) {
		this.callback = callback;
		this.deviceId = deviceId;
	}

    @Override
	public boolean handleReply(byte[] head, byte[] body) {
        Result result = new Result();
        // The length is checked first, so a head of any other length is rejected as -17 before its
        // code is read.
        if (head.length != 2) {
            Log.e(TAG, "\u65e0\u6548\u7684\u8fde\u63a5\u8fd4\u56de");
            errorCode = "-17";
            result.setErrorCode(errorCode);
            SdkManager.getInstance().dispatch(0, result, callback);
            return false;
        } else if (body == null) {
            int code = DataUtil.readUint16(head, 0);
            errorCode = String.valueOf(code);
            errorMessage = ErrorCodeManager.getInstance().lookup(errorCode);
            // A code that ErrorCodeManager does not know becomes -17 here, whereas LoginMessage
            // uses -16.
            if (errorMessage == null) {
                errorCode = "-17";
            }
            result.setErrorCode(errorCode);
            SdkManager.getInstance().dispatch(0, result, callback);
            return false;
        } else {
            int headCode = DataUtil.readUint16(head, 0);
            int bodyCode = DataUtil.readUint16(body, 0);
            if (headCode != bodyCode) {
                Log.e(TAG, "\u975e\u6cd5\u7684\u8fde\u63a5\u670d\u52a1\u5668\u8fd4\u56de" + headCode + "   " + bodyCode);
                errorCode = "-17";
                result.setErrorCode(errorCode);
                SdkManager.getInstance().dispatch(0, result, callback);
                return false;
            } else {
                // Body bytes 2-3, read big-endian, are passed to LanConnectThread unchanged as the
                // heartbeat interval.
                LanConnectThread.getInstance().setHeartbeatInterval(DataUtil.readUint16(body, 2));

                errorCode = "0";
                result.setErrorCode(errorCode);
                result.setSuccess(Result.SUCCESS);
                SdkManager.getInstance().dispatch(0, result, callback);

                Log.i(TAG, "\u957f\u8fde\u63a5\u670d\u52a1\u5668\u767b\u5f55\u6210\u529f\uff01");

                return true;
            }
        }
	}
	
	@Override
	public byte[] encode(SocketConnection connection) {
		// extra is two zero bytes. The device id bytes form the head, and the user password keys
		// the packet.
		byte[] extra = new byte[2];
		extra[0] = 0x00;
		extra[1] = 0x00;
		
		return DataUtil.buildPacket(
                (byte)0x0A, connection.nextSequence(), extra, deviceId.getBytes(),
                SdkManager.getInstance().getUser().getPassword());
	}

    @Override
	public void onTimeout() {
        Result result = new Result();
        result.setErrorCode("-4");
        SdkManager.getInstance().dispatch(0, result, callback);
        // After listeners receive -4, the connection thread is also asked to close.
        LanConnectThread.getInstance().requestClose();
	}
}
