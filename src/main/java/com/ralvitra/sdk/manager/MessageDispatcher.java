/*
 * Routes each JSON message read from a socket connection. A message whose mid matches a pending
 * request on that connection completes that request; anything else becomes a notification or
 * request object chosen by its cmd field. In both paths the address comes from the from field, or,
 * on a non-server connection, from the connection's server type, and the chosen object then
 * handles the JSON itself. Outgoing messages take the other direction, through submit to the LAN
 * connection thread's queue.
 */
package com.ralvitra.sdk.manager;

import com.ralvitra.sdk.connect.SocketConnection;
import com.ralvitra.sdk.message.BaseMessage;
import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.auth.FirmwareVersionMessage;
import com.ralvitra.sdk.auth.ModuleUpdateMessage;
import com.ralvitra.sdk.notify.AlarmNotification;
import com.ralvitra.sdk.notify.DeviceOfflineNotification;
import com.ralvitra.sdk.notify.DeviceOnlineNotification;
import com.ralvitra.sdk.notify.FaultNotification;
import com.ralvitra.sdk.notify.OfficialMessageNotification;
import com.ralvitra.sdk.notify.PermissionChangeNotification;
import com.ralvitra.sdk.request.DeviceOptRequest;
import com.ralvitra.sdk.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {

	private static final String TAG = MessageDispatcher.class.getSimpleName();

	private static volatile MessageDispatcher instance = null;

	private MessageDispatcher() {
	}

	public static MessageDispatcher getInstance() {
		if (instance == null) {
			synchronized (MessageDispatcher.class) {
				if (instance == null) {
					instance = new MessageDispatcher();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns true only when a pending JsonMessage with the same mid is found; that request then
	 * handles the reply and is removed from the connection's packet list. A reply with no match
	 * returns false, and dispatch treats it as an unsolicited message.
	 */
	private boolean handleReply(SocketConnection connection, JSONObject json) throws JSONException {
		boolean result = false;
		List<BaseMessage> packets = connection.getPackets();
		if (packets == null || packets.size() == 0) return result;
			
		BaseMessage message = null;
		// 在Sent队列中寻找与响应的mid匹配的请求
		synchronized (packets) {
			// message is reset to null after each item that does not match, so it stays set only
			// when the loop breaks on a match.
			for (BaseMessage item : packets) {
				if (item instanceof JsonMessage) {
					message = item;
					String mid = ((JsonMessage) message).getMid();
					if (mid.equals(json.getString("mid"))) {
						break;
					}
				}
				message = null;
			}
		}
		// 如果找到匹配，从队列中删除，否则抛弃响应
		if (message != null && message instanceof JsonMessage) {
			JsonMessage request = (JsonMessage) message;
			// 记录收发时间，单位：毫秒
			long duration = System.currentTimeMillis() - request.getTimeout();
			Log.i(TAG, "收发指令耗时：" + duration + "毫秒");
			
			if (json.has("from")) {
				request.setIp(json.getString("from"));
			} else {
				if (!connection.isServer()) {
					request.setIp(connection.getServerType());
				}
			}

			if (connection.isServer()) {
				request.setViaServer(true);
			}
			
			request.handleResponse(json);
			result = true;
			// Removal happens after handleResponse, under the same lock the search used.
			synchronized (packets) {
				packets.remove(request);
			}
		}
		return result;
	}

	public void submit(BaseMessage message) {
		LanConnectThread.getInstance().addMessage(message);
	}

	public void dispatch(SocketConnection connection, JSONObject json) throws JSONException {
		// A reply without a matching request falls through to the cmd handling below.
		if (json.has("mid") && handleReply(connection, json)) return;

		JsonMessage message = null;

		if (json.has("cmd")) {
			String cmd = json.getString("cmd");

			// On the server connection a post needs a from field to name the device; without it no
			// message is built and the post is dropped. On other connections the connection's
			// server type serves as the device address.
			if (cmd.equals("post")) {
				if ("server".equals(connection.getServerType())) {
					if (json.has("from")) {
						message = new DeviceOptRequest(json.getString("from"));
						((DeviceOptRequest) message).setRespMsg(false);
					}
				} else {
					message = new DeviceOptRequest(connection.getServerType());
					((DeviceOptRequest) message).setRespMsg(false);
				}
			} else if (cmd.equals("online")) {
				message = new DeviceOnlineNotification();
			} else if (cmd.equals("offline")) {
				message = new DeviceOfflineNotification();
			} else if (cmd.equals("addDev")) {
				// 不处理
			} else if ("alarm".equals(cmd)) {
				message = new AlarmNotification();
			} else if (cmd.equals("message")) {
				message = new OfficialMessageNotification();
			} else if (cmd.equals("pushrom")) {
				message = new FirmwareVersionMessage();
			} else if (cmd.equals("fault")) {
				message = new FaultNotification();
			} else if (cmd.equals("report")) {
				// 不处理
			} else if (cmd.equals("notify")) {
				message = new PermissionChangeNotification();
			} else if (cmd.equals("acts")) {
				// 不处理
			} else if (cmd.equals("otaPost")) {
				message = new ModuleUpdateMessage();
			} else {
				// Any cmd not listed, and JSON with no cmd at all, becomes a plain JsonMessage.
				// addDev, report and acts leave message null and are dropped.
				message = new JsonMessage();
			}
		} else {
			message = new JsonMessage();
		}

		// 没有对应的消息时不处理
		if (message == null) return;

		// Unlike handleReply, which asks isServer, this step marks the message as via-server by
		// comparing the server type with "server".
		if (connection.getServerType().equals("server")) {
			message.setViaServer(true);
		}
		
		if (json.has("from")) {
			message.setIp(json.getString("from"));
		} else {
			if (!connection.isServer()) {
				message.setIp(connection.getServerType());
			}
		}

		message.handleResponse(json);
	}

}
