/*
 * Sends a user's feedback text and contact details as a POST and reports the outcome through
 * SdkManager dispatch code 35, tagged as app or device feedback. Only the four-argument
 * constructor sets model, and that one field then decides the path, the JSON body keys and the
 * feedback type sent with the result. BaseRequest.handleResponse calls handleData when the
 * response code is zero or absent and calls onFailure otherwise, and both paths end in
 * notifyResult.
 */
package com.ralvitra.sdk.request.app;

import android.text.TextUtils;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.SdkManager;
import com.ralvitra.sdk.util.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends BaseRequest {

    public static final String tag = FeedbackRequest.class.getSimpleName();

    private String appId;

    // 如果有model则为设备反馈
    private String model;

    private String content;

    private String contact;

    public FeedbackRequest(String appId, String content, String contact) {
        this.appId = appId;
        this.content = content;
        this.contact = contact;

        this.method = "POST";
        this.path = "/feedback/" + appId;
    }

    public FeedbackRequest(String appId, String model, String content, String contact) {
        this.appId = appId;
        this.model = model;
        this.content = content;
        this.contact = contact;

        this.method = "POST";
        this.path = "/device/feedback/" + model;
    }

    /**
     * On success the error code is forced to "0". On failure the Result keeps whatever errorCode
     * BaseRequest recorded, such as the server's nonzero code, and success is never set.
     */
    private void notifyResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);
        if (TextUtils.isEmpty(model)) {
            SdkManager.getInstance().dispatch(35, result,
                    RalvitraSDKConstant.FeedbackType.APP);
        } else {
            SdkManager.getInstance().dispatch(35, result,
                    RalvitraSDKConstant.FeedbackType.DEVICE);
        }
    }

    @Override
    protected void handleData(JSONObject jsonObject) throws JSONException {
        notifyResult(true);
    }

    @Override
    public String getBody() {
        // App feedback sends only content and contact, because the app id already travels in the
        // path. Device feedback carries appId, model, content and contact.
        if (TextUtils.isEmpty(model)) {
            return DataUtil.buildJson(new String[] {
                    "content", "contact"
            }, new Object[] {
                    content, contact
            });
        } else {
            return DataUtil.buildJson(new String[] {
                    "appId", "model", "content", "contact"
            }, new Object[] {
                    appId, model, content, contact
            });
        }

    }

    @Override
    protected void onFailure() {
        notifyResult(false);
    }

}
