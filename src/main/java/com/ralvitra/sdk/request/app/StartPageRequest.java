/*
 * Requests the start page picture for an app without auth and dispatches an AppStartPageInfo under
 * code 36. The constructor marks this as a picture request of type AdPic. The response then names
 * a file, and handleData loads it through FileUtils2 using that same picType.
 */
package com.ralvitra.sdk.request.app;

import android.graphics.drawable.Drawable;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.domain.AppStartPageInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.FileUtils2;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPageRequest extends BaseRequest {

    public static final String tag = StartPageRequest.class.getSimpleName();

    private AppStartPageInfo startPage;

    public StartPageRequest(String appId) {
        this.method = "GET";
        this.path = "/startpage/" + appId;
        this.authRequired = false;
        this.pictureRequest = true;
        this.picType = "AdPic";
        startPage = new AppStartPageInfo();
        startPage.setAppId(appId);
    }

    private void notifyResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(36, result,
                startPage);
    }

    @Override
    protected void handleData(JSONObject jsonObject) throws JSONException {
        // A response without fileName is reported as a failure with error code -17.
        if (!jsonObject.has("fileName")) {
            Log.e(tag, "请求启动页未返回文件名称");
            errorCode = "-17";
            notifyResult(false);
        } else {
            String fileName = jsonObject.getString("fileName");
            Drawable drawable = FileUtils2.loadDrawable(picType, fileName);
            // A picture that fails to load still counts as success; the dispatched info then
            // simply has no drawable.
            if (drawable != null) {
                startPage.setPictureDrawable(drawable);
            }
            notifyResult(true);
        }

    }

    @Override
    protected void onFailure() {
        notifyResult(false);
    }

}
