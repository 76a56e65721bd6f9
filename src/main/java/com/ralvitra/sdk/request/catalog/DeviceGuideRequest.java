/*
 * Fetches the setup guide steps for a device model and dispatches a DeviceGuideInfo under code 32.
 * The constructor builds the path from the model and the type. handleData turns each element of
 * the data array into a DeviceGuide appended to the info's list, and failures dispatch the same
 * object with only its model set.
 */
package com.ralvitra.sdk.request.catalog;

import android.text.Html;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.domain.DeviceGuideInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGuideRequest extends BaseRequest {

    DeviceGuideInfo guideInfo;

    public DeviceGuideRequest(String deviceModel, int type) {

        guideInfo = new DeviceGuideInfo();

        this.method = "GET";
        this.path = "/catalog/" + deviceModel;
        // Only type 2 changes the path. For example, model M1 with type 2 gives /catalog/M1/2, and
        // any other type gives /catalog/M1.
        if (type == 2) {
            this.path = this.path + "/2";
        }
        guideInfo.setDeviceModel(deviceModel);
    }

    private void notifyResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(32, result, guideInfo);
    }

    @Override
    protected void handleData(JSONObject jsonObject) throws JSONException {
        // A missing data key is reported as a failure with code -17 before any parsing starts.
        if (jsonObject == null || !jsonObject.has("data")) {
            errorCode = "-17";
            notifyResult(false);
            return;
        }

        JSONArray dataArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject dataJson = dataArray.getJSONObject(i);
            DeviceGuideInfo.DeviceGuide deviceGuide = new DeviceGuideInfo.DeviceGuide();
            if (dataJson.has("desc")) {
                // The description is parsed as HTML and flattened to plain text, so tags are
                // dropped and entities are decoded.
                deviceGuide.setDescription(Html.fromHtml(dataJson.getString("desc")).toString());
            }

            if (dataJson.has("title")) {
                deviceGuide.setTitle(dataJson.getString("title"));
            }

            if (dataJson.has("image")) {
                deviceGuide.setPictureUrl(dataJson.getString("image"));
            }
            if (dataJson.has("index")) {
                deviceGuide.setIndex(dataJson.getInt("index"));
            }
            // Steps are appended in array order. The index value is only stored and is not used
            // for sorting.
            guideInfo.getDeviceGuideList().add(deviceGuide);
        }
        notifyResult(true);
    }

    @Override
    protected void onFailure() {
        Log.e(logTag, "获取设备引导页失败" + errorCode);
        notifyResult(false);
    }

}
