/*
 * Searches the local network for devices by UDP broadcast in two rounds: a binary frame search,
 * then a JSON search that runs only while the SDK is not initialized and not in debug mode. Each
 * round opens its own socket and sends a search packet to the broadcast address. It then reads
 * replies until an exception leaves the loop, such as a receive that waits more than two seconds,
 * and the socket is closed in finally. Each accepted reply goes to the same LanSearchMessage that
 * built the request, after its IP is set to the sender's address.
 */
package com.ralvitra.sdk.manager;

import com.ralvitra.sdk.auth.LanSearchMessage;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;
import com.ralvitra.sdk.util.NetworkChecker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastThread extends Thread {
	
	private static final String TAG = BroadcastThread.class.getSimpleName();
	
	public BroadcastThread() {
		super();
		setName("Broadcast");
	}
	
	/**
	 * Reply frames are read this way: bytes 0 and 1 are the header, byte 2 the command code, byte
	 * 3 the data length, byte 4 the checksum, and the data starts at byte 7. Bytes 5 and 6 are not
	 * read. A malformed frame is logged and skipped without ending the loop.
	 */
	private void receiveFrameBroadcast() {
		DatagramSocket datagramSocket = null;
		try {
			Log.i(TAG, "发送广播包");
			datagramSocket = new DatagramSocket();
			
			datagramSocket.setSoTimeout(2000);
			
			LanSearchMessage lsm = new LanSearchMessage();
			byte[] pData = lsm.encode(null);
			
			// The target address comes from the system property obvera.sdk.broadcast, falling back
			// to the limited broadcast address when the property is unset.
			DatagramPacket dp = new DatagramPacket(pData, pData.length, 
					InetAddress.getByName(System.getProperty("obvera.sdk.broadcast", "255.255.255.255")), 7680);
			// The frame request goes out once, followed by a 200 ms pause before replies are read.
			for (int i = 0; i < 1; i ++) {
				datagramSocket.send(dp);
				Thread.sleep(200);
			}
			
			// One 512-byte buffer is reused for every reply, so the data part is copied out before
			// it is handed on; a longer datagram is cut to 512 bytes.
			byte[] buff = new byte[512];
			while (true) {
				DatagramPacket receivePack = new DatagramPacket(buff, buff.length);
				datagramSocket.receive(receivePack);
				// The sender's address is set before validation, so handleReply sees the IP of the
				// packet it is given.
				lsm.setIp(receivePack.getAddress().getHostAddress());
				int packetLength = receivePack.getLength();
				// 验证 广播包数据头
				if (packetLength >= 7 && buff[0] == (byte)0xAA && buff[1] == (byte)0xBB) {
					// 验证 广播命令码
					if ((buff[2] & 0x000000FF) != 0x0B) {
						Log.e(TAG, "广播命令码错误.");
						continue;
					}
					// 验证 广播包数据长度和数据校验和
					int datalength = (buff[3] & 0x000000FF);
					int checksum = (buff[4] & 0x000000FF);
					// The data must fit after the 7-byte prefix: a 20-byte packet allows up to 13
					// data bytes, so a declared length of 14 is rejected.
					if (datalength > packetLength - 7) {
						Log.e(TAG, "广播包数据长度错误" + datalength + "  " + packetLength);
						continue;
					}
					byte[] data = new byte[datalength];
					System.arraycopy(buff, 7, data, 0, data.length);
					// The checksum is the sum of the data bytes, kept to its low 8 bits; for data
					// 0x80, 0x90 the sum 0x110 becomes 0x10.
					int checkData = 0x00;
					for (int i = 0, n = data.length; i < n; i ++) {
						checkData += (data[i] & 0x000000FF);
					}
					checkData &= 0x000000FF;
					if (checkData != checksum) {
						Log.e(TAG, "广播包数据校验和错误" + checkData + "  " + checksum);
						continue;
					}
					
					lsm.handleReply(data, null);
				} else {
					Log.e(TAG, "广播包数据头错误.");
					continue;
				}
			}
		} catch (Exception e) {
		} finally {
			if (datagramSocket != null) datagramSocket.close();
		}
	}
	
	private void receiveJsonBroadcast() {
		DatagramSocket datagramSocket = null;
		try {
			Log.i(TAG, "发送广播包");
			datagramSocket = new DatagramSocket();
			
			datagramSocket.setSoTimeout(2000);
			
			LanSearchMessage lsm = new LanSearchMessage();
			DatagramPacket dp = new DatagramPacket(lsm.buildSearchRequest(), 
					lsm.buildSearchRequest().length, 
					InetAddress.getByName(System.getProperty("obvera.sdk.broadcast", "255.255.255.255")), 7682);
			// The JSON request is sent three times, 200 ms apart, before any reply is read.
			for (int i = 0; i < 3; i ++) {
				datagramSocket.send(dp);
				Thread.sleep(200);
			}
			
			byte[] buff = new byte[512];
			while (true) {
				DatagramPacket receivePack = new DatagramPacket(buff, buff.length);
				datagramSocket.receive(receivePack);
				lsm.setIp(receivePack.getAddress().getHostAddress());
				// Each reply must parse as one JSON object. A reply that fails to parse is
				// logged and skipped, and the loop keeps receiving.
				String c = new String(receivePack.getData(), 0, receivePack.getLength());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(c);
				} catch (JSONException je) {
					Log.e(TAG, "Invalid JSON reply.");
					continue;
				}
				lsm.handleResponse(jsonObject);
			}
		} catch (Exception e) {
		} finally {
			if (datagramSocket != null) datagramSocket.close();
		}
	}
	
	public void run() {
		// The frame search runs first and blocks until its loop ends, usually on the receive
		// timeout. The JSON search, when its conditions hold, starts only after that.
		if (NetworkChecker.isNetworkAvailable(SdkManager.getInstance().getContext())) {
			receiveFrameBroadcast();
			if (!SdkManager.getInstance().isInitialized() && 
					!SdkManager.getInstance().isDebugMode()) {
				receiveJsonBroadcast();
			}
		}
	}
	
}
