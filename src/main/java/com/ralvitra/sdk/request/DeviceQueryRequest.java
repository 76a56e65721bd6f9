/*
 * Queries a device's current attribute values and reports them as a DeviceStatus under code 5.
 * onResponse looks up the device in DeviceStore. For protocol 1.0 devices on the LAN, it rewrites
 * "values" into the "as" object form and "fids" into a JSON array, then builds the DeviceStatus
 * from the whole reply. onError and onTimeout dispatch the same code with the last DeviceStatus,
 * which is null if no reply has been parsed yet.
 */
package com.ralvitra.sdk.request;

import android.text.TextUtils;

import com.ralvitra.sdk.manager.DeviceStore;
import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.LanConfig;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceQueryRequest extends JsonMessage {

    /**
     * Class name.
     */
    private static final String TAG = DeviceQueryRequest.class.getSimpleName();
    /**
     * Device ID.
     */
    private String deviceId = null;
    /**
     * Device AidsStatus.
     */
    private DeviceStatus deviceStatus;

    public DeviceQueryRequest(String sid) {
        super();
        super.cmd = "query";
        super.ready = true;
        this.deviceId = sid;
        this.to = deviceId;
    }

    /**
     * Sends to toId while using sid both as the sender and as the device looked up on reply.
     */
    public DeviceQueryRequest(String sid, String toId) {
        super();
        super.cmd = "query";
        super.ready = true;
        this.deviceId = sid;
        this.to = toId;
        super.sid = sid;
    }

    @Override
    protected void onError() {
        // Reports the inherited errorCode as it stands, without setting one.
        Result result = new Result();
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(5, result,
                deviceStatus);
    }

    @Override
    protected void onResponse(JSONObject json) {
        Result result = new Result();
        this.errorCode = "0";

        LanConfig deviceConfig = DeviceStore.getInstance().findDevice(deviceId);
        // An unknown device gives -1, and no status is built.
        if (null == deviceConfig) {
            errorCode = "-1";
        } else {
            Log.d(TAG, "onSuccess protocol:" + deviceConfig.getProtocol());
            Log.d(TAG, "isWan:" + viaServer);
            if ("1.0".equals(deviceConfig.getProtocol()) && !viaServer) {
                if(json.has("values")) {
                    JSONObject postJsonObject = new JSONObject();
                    // optJSONArray returns null when "values" is not an array, and that case is
                    // reported as -17.
                    JSONArray jsonArray = json.optJSONArray("values");

                    if (null == jsonArray) {
                        errorCode = "-17";
                    } else {
                        // A malformed entry stops the rewrite with -15 and leaves "values" in
                        // place.
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                String aid = jsonObject.getString("dvid");
                                String value = jsonObject.getString("value");
                                postJsonObject.put(aid, value);
                            }

                            json.remove("values");
                            json.put("as", postJsonObject);

                            Log.d(TAG, "json after confer:" + json);
                        } catch (Exception e) {
                            Log.e(TAG, "device values confer error:" + e.getMessage());
                            errorCode = "-15";
                        }
                    }
                }

                try {
                    // A comma list such as "3,7" becomes the JSON array [3,7]. Any parse failure
                    // is only logged and leaves "fids" as it was.
                    String fids = json.optString("fids");
                    if (!TextUtils.isEmpty(fids)) {
                        String[] fidsArray = fids.split(",");
                        StringBuilder fidsBuilder = new StringBuilder();
                        fidsBuilder.append("[");
                        for (int i = 0; i < fidsArray.length; i++) {
                            fidsBuilder.append(fidsArray[i]);
                            if (i < fidsArray.length - 1) {
                                fidsBuilder.append(",");
                            }
                        }
                        fidsBuilder.append("]");
                        json.put("fids", new JSONArray(fidsBuilder.toString()));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "device fids confer error:" + e.getMessage());
                }
            }

            // Without "as" the code becomes -1, replacing any -17 or -15 set above.
            if (!json.has("as")) {
                errorCode = "-1";
            } else {
                // DeviceStatus receives the whole reply, including the rewritten "fids".
                deviceStatus = new DeviceStatus(deviceId, json);
                result.setSuccess(Result.SUCCESS);
            }
        }

        result.setErrorCode(errorCode);

        SdkManager.getInstance().dispatch(5, result,
                deviceStatus);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTimeout() {
        // Timeouts are reported only for protocol versions below 1. For higher versions the
        // timeout is ignored and not passed to the inherited handler.
        if (protocolVersion < 1) {
            super.onTimeout();
            Result result = new Result();
            result.setErrorCode("-4");
            SdkManager.getInstance().dispatch(5,
                    result, deviceStatus);
        }
    }
}
