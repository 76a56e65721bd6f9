/*
 * Tells the server the current user is signing out, with GET /user/logout under that user's
 * platform id. Neither outcome is dispatched: success and failure are only logged, the failure
 * together with the error code.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout extends BaseRequest {
  public static final String TAG = Logout.class.getSimpleName();

  /**
   * 用户注销登录构造函数.
   */
  public Logout() {
    method = "GET";
    path = "/user/logout";
  }

  @Override
  public String getUrl() {
    return SdkConstants.v2Url + "/" + SdkManager.getInstance().getUser().getUserPlatformId() + path;
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    Log.i(TAG, "用户退出登录成功.");
  }

  @Override
  protected void onFailure() {
    Log.e(TAG, "用户退出登录失败." + errorCode);
  }
}
