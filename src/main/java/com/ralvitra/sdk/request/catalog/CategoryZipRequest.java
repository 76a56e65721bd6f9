/*
 * Fetches the product category zip without auth. Once the response names a file, it unzips and
 * loads the zip through ProductCatalog and dispatches the resulting Category under code 19.
 * Failure paths dispatch the same code with a null category. The category argument only forms the
 * path and is not stored.
 */
package com.ralvitra.sdk.request.catalog;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.domain.Category;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;
import com.ralvitra.sdk.util.ProductCatalog;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryZipRequest extends BaseRequest {

    public static final String tag = CategoryZipRequest.class.getSimpleName();

    private Category category = null;

    public CategoryZipRequest(String category) {
        this.method = "GET";
        this.authRequired = false;
        this.path = "/catalog/" + category + "/zip";
    }

    private void notifyResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(19, result,
                category);
    }

    @Override
    protected void handleData(JSONObject jsonObject) throws JSONException {
        // Only the presence of fileName is checked here; its value is never read by this class.
        if (!jsonObject.has("fileName")) {
            Log.e(tag, "请求产品分类文件返回结果异常.");
            errorCode = "-17";
            notifyResult(false);
        } else {
            Log.i(tag, "产品分类包下载成功.");
            // The Category is read only after unzipAndLoad has run.
            ProductCatalog.getInstance().unzipAndLoad();
            category = ProductCatalog.getInstance().getCategory();
            notifyResult(true);
        }
    }

    @Override
    protected void onFailure() {
        Log.e(tag, "请求产品分类文件失败 - " + errorCode);
        notifyResult(false);
    }

}
