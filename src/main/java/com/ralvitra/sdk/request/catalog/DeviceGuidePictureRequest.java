/*
 * Downloads a device setup guide picture from a full URL and dispatches a DeviceGuidePicture under
 * code 33. The constructor stores the URL as the path, and getUrl returns it unchanged instead of
 * prefixing the SDK base URL. The request is typed AddPic so handleData can load the named file as
 * a Drawable.
 */
package com.ralvitra.sdk.request.catalog;

import android.graphics.drawable.Drawable;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.domain.DeviceGuidePicture;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.FileUtils2;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGuidePictureRequest extends BaseRequest {

    private DeviceGuidePicture pictureInfo;

    public DeviceGuidePictureRequest(String url) {
        this.path = url;
        this.picType = "AddPic";
        this.method = "GET";
        pictureInfo = new DeviceGuidePicture();
        pictureInfo.setPictureUrl(url);
    }

    private void notifyResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(33, result,
                pictureInfo);
    }

    @Override
    public String getUrl() {
        return path;
    }

    @Override
    protected void handleData(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.has("fileName")) {
            Log.e(logTag, "设备引导图片下载异常，未返回文件名称.");
            errorCode = "-17";
            notifyResult(false);
        } else {
            // The name is kept in the inherited fileName field as well as being used for loading.
            fileName = jsonObject.getString("fileName");
            Drawable drawable = FileUtils2.loadDrawable(picType, fileName);
            // Unlike the start page request, a picture that cannot be loaded counts as a failure
            // with code -17.
            if (drawable != null) {
                pictureInfo.setPictureDrawable(drawable);
                notifyResult(true);
            } else {
                errorCode = "-17";
                notifyResult(false);
            }
        }
    }

    @Override
    protected void onFailure() {
        Log.e(logTag, "获取设备的添加引导页图片失败" + errorCode);
        notifyResult(false);
    }
}
