/*
 * Sends a POST to /bind/<deviceId> with the pin, model and timestamp, and registers the device id
 * in DeviceStore when handleData runs. The outcome is dispatched under code 54 while the SDK
 * reports itself initialized, which also clears that flag, and under code 12 otherwise.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.manager.DeviceStore;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.LanConfig;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDevice extends BaseRequest {
    private String pin = null;

    private String model = null;

    private String name = null;

    private String timestamp = null;

    private String bindId;

    public BindDevice(String deviceId, String pin, String model, String timestamp) {
        this.pin = pin;
        this.model = model;
        this.timestamp = timestamp;
        method = "POST";
        path = "/bind/" + deviceId;
        this.bindId = deviceId;
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        // 处理绑定结果
        LanConfig config = new LanConfig();
        config.setDeviceId(bindId);
        // The response content is not read; a device config holding only the id is stored so the
        // device is known locally.
        DeviceStore.getInstance().addDevice(config);
        sendResult(true);
    }

    @Override
    public String getBody() {
        return DataUtil.buildJson(new String[]{"pin", "model", "name", "timestamp"},
                new Object[]{pin, model, name, timestamp});
    }

    @Override
    protected void onFailure() {
        sendResult(false);
    }

    private void sendResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }

        result.setErrorCode(errorCode);

        if (SdkManager.getInstance().isInitialized()) {
            SdkManager.getInstance().dispatch(54, result, bindId);
            // Clearing the flag means only the first bind result after initialization goes out
            // under code 54; later ones use code 12.
            SdkManager.getInstance().setInitialized(false);
        } else
            SdkManager.getInstance().dispatch(12, result, bindId);
    }
}
