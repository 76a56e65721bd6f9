/*
 * Holds the shared state and response handling for the SDK's HTTP requests. Subclasses set method,
 * path and flags in their constructors, and they override handleData, onFailure and, when they
 * send a body, getBody. handleResponse takes the response text and routes it to handleData or
 * onFailure. setErrorCode records an error and fires onFailure.
 */
package com.ralvitra.sdk.request2;

import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {

    protected static final String logTag = BaseRequest.class.getSimpleName();

    /**
     * 请求HTTP Method
     */
    protected String method = "GET";

    /**
     * 请求的URL，为配置域名后的部分
     */
    protected String path = null;

    /**
     * 请求是否可用
     */
    protected boolean enabled = false;

    /**
     * 请求优先级， 默认为1
     */
    protected int priority = 1;

    /**
     * 是否需要验证信息
     */
    protected boolean authRequired = true;

    /**
     * 是否为文件请求
     */
    protected boolean pictureRequest = false;

    /**
     * 图片或文件类型
     */
    protected String picType;

    /**
     * 文件名
     */
    protected String fileName;

    /**
     * 请求状态
     */
    protected int state = 0;

    /**
     * 重试次数
     */
    protected int retryCount = 0;

    protected String errorCode;

    protected String errorMessage;

    public BaseRequest() {
    }

    /**
     * Returns true only when handleData ran and returned. A null body returns false without
     * calling onFailure, and malformed JSON makes the JSONObject constructor throw JSONException.
     * A nonzero code, for example 5, sets errorCode to "5", looks up errorMessage and calls
     * onFailure. A code of 0, or no code at all, is treated as success.
     */
    public boolean handleResponse(String data) throws JSONException {
        boolean result = false;
        if (null == data) {
            Log.e(logTag, "HTTP请求返回的数据为空.");
            return false;
        }
        JSONObject responseJson = new JSONObject(data);
        if (responseJson.has("code")) {
            int responseCode = responseJson.getInt("code");
            errorCode = String.valueOf(responseCode);
            if (responseCode == 0) {
                handleData(responseJson);
                return true;
            } else {
                errorMessage = ErrorCodeManager.getInstance().getErrorMessage(responseCode);
                onFailure();
            }
        } else {
            errorCode = "0";
            handleData(responseJson);
            return true;
        }
        return result;
    }

    protected void handleData(JSONObject jsonObject) throws JSONException {

    }

    /**
     * The full address is the configured v2 base, then /app, then path. For example, path
     * /version/a1/android gives v2Url followed by /app/version/a1/android.
     */
    public String getUrl() {
        return SdkConstants.v2Url + "/app" + path;

    }

    protected void onFailure() {

    }

    public String getMethod() {
        return method;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public boolean isPictureRequest() {
        return pictureRequest;
    }

    public String getPicType() {
        return picType;
    }

    public int getState() {
        return state;
    }

    public String getBody() {
        return null;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public String getFileName() {
        return fileName;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Setting a code also fires onFailure, so in every subclass shown each call here dispatches a
     * failure result.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        onFailure();
    }

    public void onProgress(int bytesCompleted) {

    }

}
