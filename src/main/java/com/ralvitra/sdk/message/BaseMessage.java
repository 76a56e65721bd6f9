/*
 * Base for the SDK's messages. Subclasses override encode to produce bytes for a SocketConnection,
 * handleReply to parse a binary reply, and onTimeout to report a missed reply. The defaults encode
 * nothing (null), accept any reply (true) and ignore timeouts. The fields hold the target, timing
 * flags and the last error.
 */
package com.ralvitra.sdk.message;

import com.ralvitra.sdk.connect.SocketConnection;

/**
 * 基础消息实体
 */
public class BaseMessage {
	
	protected String to = null;
	
	protected long timeout = 0;
	protected String errorMessage = null;
	protected String errorCode = null;
	protected boolean waitResponse = false;
	protected boolean viaServer = false;
	protected boolean ready = false;
	protected int protocolVersion = 1;
	
	public BaseMessage() {
	}

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
    
    public void setWaitResponse(boolean waitResponse) {
    	this.waitResponse = waitResponse;
    }

    public boolean handleReply(byte[] head, byte[] body) {
        return true;
    }

    public byte[] encode(SocketConnection connection) {
        return null;
    }

    public void setViaServer(boolean viaServer) {
		this.viaServer = viaServer;
	}

	public String getTo() {
		return to;
	}
    
    public void onTimeout() {
    }

	public long getTimeout() {
		return timeout;
	}

	public boolean isWaitResponse() {
		return waitResponse;
	}

	public boolean isViaServer() {
		return viaServer;
	}
}
