/*
 * Requests the error-code file for one error code and the SDK's current locale, without
 * authentication. On success it asks ErrorCodeManager to reload its properties. Nothing is
 * dispatched to listeners, and both outcomes are only logged.
 */
package com.ralvitra.sdk.support;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodeFileFetch extends BaseRequest {

  public static final String TAG = ErrorCodeFileFetch.class.getSimpleName();

  /**
   * 下载错误码文件的构造函数.
   * @param errorCode
   */
  public ErrorCodeFileFetch(String errorCode) {
    this.method = "GET";
    // The locale's toString goes into the path as is; for example, a locale printing as zh_CN
    // gives /error/{code}/zh_CN/file.
    this.path = "/error/" + errorCode + "/" + SdkManager.getInstance().getLocale().toString() + "/file";
    this.authRequired = false;
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    // The reload runs only when the response contains a fileName field; otherwise the response is
    // just logged as malformed.
    if (!jsonObject.has("fileName")) {
      Log.e(TAG, "请求错误码文件返回结果异常.");
    } else {
      Log.i(TAG, "错误码文件下载成功.");
      ErrorCodeManager.getInstance().loadProperties();
    }
  }

  @Override
  protected void onFailure() {
    Log.e(TAG, "错误码文件下载失败 - " + errorCode);
  }

}
