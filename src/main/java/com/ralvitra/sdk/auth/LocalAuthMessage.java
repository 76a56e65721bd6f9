/*
 * Authenticates to the LAN device named by to, using that device's stored LAN pin. encode builds
 * the auth packet with a random two-byte session value and a 10-second timeout, or reports error
 * -21 and returns null when no pin is stored. handleReply reads a 16-bit status and reports it as
 * event 15, and on success also sends event 16 to mark the device online.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceOnOffline;
import com.ralvitra.sdk.connect.SocketConnection;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.manager.DeviceStore;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.LanConfig;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

public class LocalAuthMessage extends JsonMessage {
    private static final String TAG = LocalAuthMessage.class.getSimpleName();

	/**
	 * LOCAL设备权限校验
	 */
	public LocalAuthMessage(String to) {
		this.to = to;
	}

    @Override
	public boolean handleReply(byte[] head, byte[] body) {
        Result result = new Result();

        if (head == null) {
            Log.e(TAG, "\u672c\u5730\u8bbe\u5907\u9274\u6743\u8fd4\u56de\u5f02\u5e38");
            result.setErrorCode("-17");
        } else {
            // Status 0 means success. Any other value is passed on as the error code, and the
            // method returns false.
            int code = DataUtil.readUint16(head, 0);
            if (code == 0) {
                Log.i(TAG, "\u672c\u5730\u8bbe\u5907\u9274\u6743\u6210\u529f\uff0c\u8bbe\u5907\u4e0a\u7ebf");

                result.setSuccess(Result.SUCCESS);
                result.setErrorCode("0");
                SdkManager.getInstance().dispatch(15, result, to);

                // 设备上线
                SdkManager.getInstance().dispatch(16, to, DeviceOnOffline.DEVICE_LAN_ONLINE);
                return true;
            } else {
                Log.e(TAG, "\u672c\u5730\u8bbe\u5907\u767b\u9646\u9519\u8bef \uff1a" + code);

                result.setErrorCode(String.valueOf(code));
                SdkManager.getInstance().dispatch(15, result, to);
            }
        }

        return false;
	}
	
	@Override
	public byte[] encode(SocketConnection connection) {
		byte[] head = new byte[2];
		// 生成随机数
		int sid = (int) (65535 * Math.random());
		head[0] = (byte) ((sid >> 8) & 0xFF);
		head[1] = (byte) (sid & 0xFF);

		byte[] extra = new byte[]{(byte) ((sid >> 8) & 0xFF), (byte) (sid & 0xFF), 0x00, 0x0A};
        // The 10000 ms reply timeout is set on the connection before the packet is built.
        connection.setTimeoutMillis(10000);
		
		LanConfig device = DeviceStore.getInstance().findDevice(to);
        String lanPin = device != null ? device.getLanPin() : null;
        byte[] local = null;
		// A null or empty pin yields no packet: the caller gets null and listeners get event 15
		// with error -21.
		if (lanPin != null && !lanPin.isEmpty()) {
			local = DataUtil.buildPacket((byte)0x08, connection.nextSequence(), extra, head, lanPin);
        } else {
            Result result = new Result();
            result.setErrorCode("-21");
            SdkManager.getInstance().dispatch(15, result, to);
		}
		
		return local;
	}
}
