/*
 * Queries the latest Android version of an app without auth and dispatches an
 * AppLatestVersionInfo, or null, under code 31. handleData treats a response without a version key
 * as a failure. onFailure reports the error code recorded by BaseRequest and sends no info.
 */
package com.ralvitra.sdk.request.app;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.domain.AppLatestVersionInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONObject;

public class VersionRequest extends BaseRequest {

    public static final String tag = VersionRequest.class.getSimpleName();

    public VersionRequest(String appId) {
        this.method = "GET";
        this.path = "/version/" + appId + "/android";
        this.authRequired = false;
    }

    @Override
    protected void handleData(JSONObject jsonObject) {
        Result result = new Result();
        // This local shadows the inherited errorCode field, so the field keeps the value
        // handleResponse set and only the Result carries the code chosen here.
        String errorCode;
        AppLatestVersionInfo versionInfo = null;
        if (!jsonObject.has("version")) {
            Log.e(tag, "查询版本信息结果未返回最新版本号.");
            errorCode = "-17";
        } else {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
            versionInfo = new AppLatestVersionInfo();
            versionInfo.setVersion(jsonObject.optString("version"));
            versionInfo.setVersionCode(jsonObject.optInt("versionCode"));
            versionInfo.setVersionInfo(jsonObject.optString("note"));
            versionInfo.setDownloadUrl(jsonObject.optString("url"));
            // Only force equal to 1 marks a forced update. An absent key defaults to 0, and a
            // value such as 2 also counts as not forced.
            if (jsonObject.optInt("force", 0) == 1) {
                versionInfo.setForceUpdate(true);
            } else {
                versionInfo.setForceUpdate(false);
            }

        }
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(31, result,
                versionInfo);
    }

    @Override
    protected void onFailure() {
        Result result = new Result();
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(31, result, null);
    }

}
