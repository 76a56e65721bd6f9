/*
 * Carries the device-adding exchange. handleResponse stores the device id, type and pin from an
 * "addOK" reply, and buildAddOverBytes then uses the stored id to build the "addOver" JSON. A
 * successful reply must therefore come first, or the id sent is null.
 */
package com.ralvitra.sdk.request;

import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.util.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceRequest extends JsonMessage {

    private String deviceId;
    private String type;
    private String pin;
    private boolean flag = false;

    public AddDeviceRequest() {
        super.cmd = "addDevice";
    }

    @Override
    public boolean handleResponse(JSONObject json) throws JSONException {
        boolean failed = false;
        // All four fields are required. A reply with another cmd that has all four still returns
        // true but stores nothing.
        if (!json.has("cmd") || !json.has("did") || !json.has("type") || !json.has("pin")) {
            failed = true;
        } else {
            if ("addOK".equals(json.getString("cmd"))) {
                deviceId = json.getString("did");
                type = json.getString("type");
                pin = json.getString("pin");
                // The flag turns on only for a value of 1 and is never cleared once set.
                if (json.has("flag") && (1 == json.getInt("flag"))) {
                    this.flag = true;
                }
            }
        }

        return !failed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getType() {
        return type;
    }

    public String getPin() {
        return pin;
    }

    /**
     * String.getBytes() here encodes with the platform default charset.
     */
    public byte[] buildAddOverBytes() {
        return DataUtil.buildJson(
                new String[] {"cmd", "did"},
                new Object[] {"addOver", deviceId}).getBytes();
    }
}
