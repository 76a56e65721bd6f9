/*
 * Turns the subscription on or off with a PUT to /subscribe and dispatches the requested state
 * under code 38. The Boolean argument becomes 1 or 0. That value is both the JSON body field and,
 * compared with 1, the boolean sent with the result.
 */
package com.ralvitra.sdk.request.app;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.SdkManager;
import com.ralvitra.sdk.util.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeRequest extends BaseRequest {

    public static final String tag = SubscribeRequest.class.getSimpleName();

    private int subscribe = 0;

    public SubscribeRequest(Boolean subscribe) {
        // Unboxing here means a null argument throws NullPointerException. True maps to 1 and
        // false keeps the default 0.
        if (subscribe) {
            this.subscribe = 1;
        }
        this.method = "PUT";
        this.path = "/subscribe";
    }

    private void notifyResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(38, result,
                subscribe == 1);
    }

    @Override
    protected void handleData(JSONObject jsonObject) throws JSONException {
        notifyResult(true);
    }

    @Override
    public String getBody() {
        return DataUtil.buildJson(new String[] {
                "subscribe"
        }, new Object[] {
                this.subscribe
        });
    }

    @Override
    protected void onFailure() {
        notifyResult(false);
    }

}
