/*
 * Handles a device-offline notice. It takes the device id from "did", or keeps the inherited ip
 * when that field is absent, and dispatches code 16 to SdkManager with the id and a WAN or LAN
 * offline status. It returns false, and dispatches nothing, when no id is available or the JSON
 * cannot be read.
 */
package com.ralvitra.sdk.notify;

import android.text.TextUtils;

import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceOnOffline;
import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOfflineNotification extends JsonMessage {

    /**
     * Class name.
     */
    public static final String TAG = DeviceOfflineNotification.class
            .getSimpleName();

    @Override
    public boolean handleResponse(JSONObject json) {
        boolean success = true;
        try {
            if (json.has("did")) {
                ip = json.getString("did");
            }
            if (!TextUtils.isEmpty(ip)) {

                // WAN offline is the default and applies to notices relayed by the server.
                DeviceOnOffline status = DeviceOnOffline.DEVICE_WAN_OFFLINE;
                // Not via the server means the notice arrived over the local network.
                if (!viaServer) {
                    status = DeviceOnOffline.DEVICE_LAN_OFFLINE;
                }

                SdkManager.getInstance().dispatch(16, ip,
                        status);

            } else {
                success = false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "设备下线消息异常：" + e.getMessage(), true);
            e.printStackTrace();
            success = false;
        }

        return success;
    }
}
