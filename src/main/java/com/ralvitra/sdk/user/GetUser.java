/*
 * Fetches the current user's profile with GET /user under that user's platform id and maps the
 * response onto a User with Gson. A response without "uid" is treated as a failure with code -17
 * and no user. Results dispatch under event 8 with the parsed user, which stays null unless
 * parsing succeeded.
 */
package com.ralvitra.sdk.user;

import com.google.gson.Gson;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.User;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUser extends BaseRequest {

  public static final String TAG = GetUser.class.getSimpleName();
  private User user = null;

  /**
   * 查询用户信息的构造函数.
   */
  public GetUser() {
    this.method = "GET";
    this.path = "/user";
  }

  /**
   * 通知上层请求获取用户信息的结果.
   * 
   * @param isSuccess
   */
  private void notifyResult(boolean isSuccess) {
    Result result = new Result();
    if (isSuccess) {
      errorCode = "0";
      result.setSuccess(Result.SUCCESS);
    }
    result.setErrorCode(errorCode);
    SdkManager.getInstance().dispatch(8, result, user);
  }

  @Override
  public String getUrl() {
    return SdkConstants.v2Url + "/" + SdkManager.getInstance().getUser().getUserPlatformId() + path;
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    if (!jsonObject.has("uid")) {
      Log.e(TAG, "查询用户信息成功，但是没有返回UID.");
      errorCode = "-17";
      notifyResult(false);
    } else {
      Gson gson = new Gson();
      // Gson fills User fields whose names, or serialised-name annotations, match JSON keys, and
      // ignores keys with no matching field.
      user = gson.fromJson(jsonObject.toString(), User.class);
      notifyResult(true);
    }
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }
}
