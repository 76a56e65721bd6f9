/*
 * Parses a version reply into a ModuleVersionInfo and hands it to SdkManager as event 27. The info
 * object is created once in the constructor, filled by handleResponse, and dispatched whether
 * parsing succeeds or throws.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareVersionMessage extends JsonMessage implements Serializable {
    public static final String TAG = FirmwareVersionMessage.class.getSimpleName();

    private ModuleVersionInfo versionInfo  = null;

    public FirmwareVersionMessage() {
        this.versionInfo = new ModuleVersionInfo();
    }

    @Override
    public boolean handleResponse(JSONObject json) {
        try {
            versionInfo.initFromJson(json);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "\u56fa\u4ef6\u5347\u7ea7\u6d88\u606f\u5f02\u5e38\uff1a" + e.getMessage(),true);
            e.printStackTrace();
        } finally {
            // Runs in finally, so listeners get event 27 even after a JSONException, possibly with
            // a partly filled versionInfo, and the method then returns false.
            SdkManager.getInstance().dispatch(27, versionInfo);
        }
        return false;
    }

    @Override
    public void onTimeout() {

    }
}
