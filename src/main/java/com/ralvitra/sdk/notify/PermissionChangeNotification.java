/*
 * Parses a device permission-change notice (bind, unbind, transfer or reset) into a
 * DevicePermissionChangedNotification and dispatches it under code 22 with a Result. An "upgrade"
 * type is not handled here: the same JSON goes to FirmwareVersionMessage, its result is returned,
 * and no code 22 dispatch happens. The offline flag from the constructor is copied onto each
 * notification.
 */
package com.ralvitra.sdk.notify;

import com.ralvitra.sdk.auth.FirmwareVersionMessage;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.NotifyMessageType;
import com.ralvitra.sdk.domain.DevicePermissionChangedNotification;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionChangeNotification extends JsonMessage {
    /**
     * Class name.
     */
    private static final String TAG = PermissionChangeNotification.class.getSimpleName();
    /**
     * device is offline?
     */
    private boolean offline = false;

    /**
     * Constructor.
     */
    public PermissionChangeNotification() {
        super();
    }

    /**
     * Constructor.
     */
    public PermissionChangeNotification(boolean isOffline) {
        super();
        offline = isOffline;
    }

    @Override
    public boolean handleResponse(JSONObject json) throws JSONException {
        DevicePermissionChangedNotification notification = new DevicePermissionChangedNotification();
        notification.setOffline(offline);

        Result result = new Result();
        result.setErrorCode("-1");

        boolean success = true;
        try {
            if (json.has("did")) {
                notification.setDeviceId(json.getString("did"));
            }
            if (json.has("type")) {
                // An unrecognised type string leaves the notification type null instead of
                // failing.
                NotifyMessageType notifyMessageType = null;
                String type = json.getString("type");
                if ("bind".equals(type)) {
                    notifyMessageType = NotifyMessageType.BIND;
                } else if ("unbind".equals(type)) {
                    notifyMessageType = NotifyMessageType.UNBIND;
                } else if ("transfer".equals(type)) {
                    notifyMessageType = NotifyMessageType.TRANSFER;
                } else if ("reset".equals(type)) {
                    notifyMessageType = NotifyMessageType.RESET;
                } else if ("upgrade".equals(type)) {
                    FirmwareVersionMessage messageUpgrade = new FirmwareVersionMessage();
                    // Returning inside the try block skips the dispatch below entirely.
                    return messageUpgrade.handleResponse(json);
                }
                notification.setType(notifyMessageType);
            }
            if (json.has("nick")) {
                notification.setNickName(json.getString("nick"));
            }

            // Every field is optional, so a notice carrying only "did" still reaches this success
            // step.
            super.errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        } catch (JSONException e) {
            // On a JSONException, errorCode keeps its earlier value and the Result stays
            // non-success. The notification, possibly only partly filled, is still dispatched.
            success = false;
            Log.e(TAG, "\u0368通知消息异常：" + e.getMessage(), true);
            e.printStackTrace();
        }
        result.setErrorCode(super.errorCode);

        SdkManager.getInstance().dispatch(22, result,
                notification);

        return success;
    }
}
