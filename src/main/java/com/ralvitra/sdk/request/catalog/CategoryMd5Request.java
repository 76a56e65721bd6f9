/*
 * Checks whether the locally stored product category zip matches the server's MD5, then either
 * loads the local catalog or starts a download. On a match it dispatches the loaded Category under
 * code 19. On a mismatch it calls RequestFacade.postCatalogZip and dispatches nothing itself.
 * Failures dispatch code 19 with a null category.
 */
package com.ralvitra.sdk.request.catalog;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.manager.RequestFacade;
import com.ralvitra.sdk.domain.Category;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.FileUtils2;
import com.ralvitra.sdk.util.SdkManager;
import com.ralvitra.sdk.util.ProductCatalog;
import com.ralvitra.sdk.util.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class CategoryMd5Request extends BaseRequest {

    public static final String tag = CategoryMd5Request.class.getSimpleName();

    private Category category = null;

    private String categoryId;

    public CategoryMd5Request(String category) {
        this.categoryId = category;
        this.method = "GET";
        this.authRequired = false;
        this.path = "/catalog/" + category + "/zip/md5";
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
        if (!jsonObject.has("md5")) {
            Log.e(tag, "请求产品分类压缩包md5返回结果异常.");
            errorCode = "-17";
            notifyResult(false);
        } else {
            String md5OnServer = jsonObject.getString("md5");
            // The local copy is the file named after the category id plus .zip, for example c1.zip
            // for category c1.
            File catalogFile = FileUtils2.getFile("", categoryId + ".zip");
            String md5OnLocal = DataUtil.fileMd5(catalogFile);
            // The server value is the receiver of equals, so a null local MD5 simply counts as a
            // mismatch rather than throwing.
            if (md5OnServer.equals(md5OnLocal)) {
                Log.i(tag, "本地产品分类包文件已经是最新版本.");
                // ensureCatalog runs before getCategory, so the Category that is dispatched comes
                // from the catalog just ensured.
                ProductCatalog.getInstance().ensureCatalog();
                category = ProductCatalog.getInstance().getCategory();
                notifyResult(true);
            } else {
                Log.i(tag, "产品分类文件有更新，需要下载.");
                RequestFacade.postCatalogZip(categoryId);
            }
        }
    }

    @Override
    protected void onFailure() {
        Log.e(tag, "产品分类包Md5请求失败 - " + errorCode);
        notifyResult(false);
    }

}
