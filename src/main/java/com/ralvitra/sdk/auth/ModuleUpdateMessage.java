/*
 * Turns an upgrade-progress JSON push into a ModuleUpdateProgress and dispatches it as event 28.
 * Each field is read only when its key is present, so an absent key keeps the value from an
 * earlier call on the same message, or the default 0 or null.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.MODULE_UPGRADE_TYPE;
import com.ralvitra.sdk.domain.ModuleUpdateProgress;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模组/设备升级进度消息
 */
public class ModuleUpdateMessage extends JsonMessage {

    private String deviceId;

    private int status;
    private int percent;
    private int upgradeType;
    private String version;

    private ModuleUpdateProgress progress = new ModuleUpdateProgress();

    @Override
    public boolean handleResponse(JSONObject json) throws JSONException {
        if(json.has("from"))
            deviceId = json.optString("from");
        if(json.has("status"))
            status  = json.optInt("status");
        if(json.has("percent"))
            percent = json.optInt("percent");
        if(json.has("type"))
            upgradeType = json.optInt("type");
        if(json.has("version"))
            version = json.optString("version");
        progress.setDeviceId(deviceId);
        // type 0 maps to MODULE, and so does a missing type on a fresh message, since upgradeType
        // then stays 0. Type 1 maps to DEVICE, and any other value maps to ERROR.
        switch (upgradeType){
            case 0:
                progress.setType(MODULE_UPGRADE_TYPE.MODULE);
                break;
            case 1:
                progress.setType(MODULE_UPGRADE_TYPE.DEVICE);
                break;
            default:
                progress.setType(MODULE_UPGRADE_TYPE.ERROR);
                break;
        }
        progress.setCurrentStatus(status);
        progress.setCurrentProgress(percent);
        progress.setVersion(version);
        SdkManager.getInstance().dispatch(28,progress);
        return true;
    }
}
