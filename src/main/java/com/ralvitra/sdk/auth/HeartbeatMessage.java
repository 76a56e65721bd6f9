/*
 * Builds the keep-alive frame, choosing its bytes by connection mode: a newline-terminated text
 * line on plain-text connections, a fixed three-byte sequence otherwise.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.message.BaseMessage;
import com.ralvitra.sdk.connect.SocketConnection;

/**
 * 心跳包
 */
public class HeartbeatMessage extends BaseMessage {

	public HeartbeatMessage() {

	}
	
	@Override
	public byte[] encode(SocketConnection connection) {
		if (connection.isPlainText()) {
			return "{0}\n".getBytes();
		} else {
			return new byte[] {(byte) 0xAA, (byte) 0xBB, (byte) 0x01};
		}
	}

    @Override
    public void onTimeout() {
    }
}
