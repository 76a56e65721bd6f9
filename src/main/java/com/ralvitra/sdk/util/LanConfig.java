/*
 * Holds a device's LAN pairing values, a PIN and a protocol version, read from and written to a
 * JSON object with two keys. Each instance is tied to one deviceId, which the JSON does not carry.
 */
package com.ralvitra.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class LanConfig {

	private static final String logTag = LanConfig.class.getSimpleName();

	private String deviceId;
	private String lanPin = "";
	private String protocol = "2.0";

	public static LanConfig fromJson(String deviceId, String json) {
		LanConfig lanConfig = null;
		try {
			lanConfig = new LanConfig();
			lanConfig.setDeviceId(deviceId);
			JSONObject obj = new JSONObject(json);
			// Both keys are required: a missing key throws JSONException and fromJson returns
			// null. An empty string keeps the default, which is "" for the PIN and "2.0" for the
			// protocol.
			String lanPin = obj.getString("lanPin");
			String protocol = obj.getString("protocol");
			if (!lanPin.isEmpty()) {
				lanConfig.setLanPin(lanPin);
			}
			if (!protocol.isEmpty()) {
				lanConfig.setProtocol(protocol);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return lanConfig;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLanPin() {
		// Returns the stored PIN twice in a row, so "1234" gives "12341234"; toString writes the
		// stored value only once.
		return lanPin + lanPin;

	}

	public void setLanPin(String lanPin) {
		this.lanPin = lanPin;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("lanPin", lanPin != null ? lanPin : "");
			jsonObject.put("protocol", protocol);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
}
