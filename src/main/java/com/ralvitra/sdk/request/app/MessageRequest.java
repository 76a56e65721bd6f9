/*
 * Fetches one official message by id with a GET and dispatches it under code 37 as an
 * OfficialMessageDetail. The constructor creates the detail with its message id already set.
 * handleData fills whichever title, content and time fields the response holds, and on failure the
 * same object is dispatched with only its id filled.
 */
package com.ralvitra.sdk.request.app;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.domain.OfficialMessageDetail;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequest extends BaseRequest {

    public static final String tag = MessageRequest.class.getSimpleName();

    private OfficialMessageDetail detail;

    public MessageRequest(String messageId) {
        this.method = "GET";
        this.path = "/message/" + messageId;
        detail = new OfficialMessageDetail();
        detail.setMessageId(messageId);
    }

    private void notifyResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(37, result,
                detail);
    }

    @Override
    protected void handleData(JSONObject jsonObject) throws JSONException {
        // Each field is optional, so a missing key leaves that property unset rather than failing.
        // The server's "time" becomes the push time.
        if (jsonObject.has("title")) {
            detail.setTitle(jsonObject.getString("title"));
        }

        if (jsonObject.has("content")) {
            detail.setContent(jsonObject.getString("content"));
        }

        if (jsonObject.has("time")) {
            detail.setPushTime(jsonObject.getString("time"));
        }
        notifyResult(true);
    }

    @Override
    protected void onFailure() {
        notifyResult(false);
    }

}
