/*
 * Registers a new account with an unauthenticated POST to /user/regist under the new user's own
 * platform id. The body's account key is the register type's string form, and its value is the
 * user's telephone or email to match. The password is passed through DataUtil.md5Hex before
 * sending. A null user fails at once with code -9 and leaves method and path unset. On success the
 * returned "uid" is written back onto the same User, and results dispatch under event 1 with that
 * user.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.User;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUser extends BaseRequest {

  public static final String TAG = RegisterUser.class.getSimpleName();
  private User user = null;
  private RalvitraSDKConstant.RegisterType registerType = null;
  private String valCode = null;

  /**
   * 用户注册构造函数.
   * @param user 用户信息
   * @param valCode 验证码
   * @param registerType 注册类型
   */
  public RegisterUser(User user, String valCode, RalvitraSDKConstant.RegisterType registerType) {
    // Fields are assigned before the null check, so notifyResult can dispatch whatever user and
    // type were given.
    this.user = user;
    this.registerType = registerType;
    this.valCode = valCode;
    if (user == null) {
      Log.e(TAG, "user为null.");
      errorCode = "-9";
      notifyResult(false);
    } else {
      this.method = "POST";
      this.path = "/user/regist";
      this.authRequired = false;
    }
  }

  /**
   * 通知上层请求用户注册的结果.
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
    SdkManager.getInstance().dispatch(1, result, user);
  }

  @Override
  public String getUrl() {
    // The platform id comes from the new user, not from the SDK's stored user, because no one is
    // signed in yet.
    return (user != null) ? (SdkConstants.v2Url + "/" + user.getUserPlatformId() + path) : null;
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    if (!jsonObject.has("uid")) {
      Log.e(TAG, "用户注册成功，但是没有返回UID.");
      errorCode = "-17";
      notifyResult(false);
    } else {
      // The uid is set in place, so the object the caller passed in and the one dispatched are the
      // same instance.
      user.setUid(jsonObject.getString("uid"));
      notifyResult(true);
    }
  }

  @Override
  public String getBody() {
    String body = null;
    if (user != null) {
      String teleOrEmail = null;
      // Only TELEPHONE and EMAIL pick a value; for any other type the account value stays null.
      if(registerType == RalvitraSDKConstant.RegisterType.TELEPHONE) {
        teleOrEmail = user.getTelephone();
      } else if(registerType == RalvitraSDKConstant.RegisterType.EMAIL) {
        teleOrEmail = user.getEmail();
      }
      
      body = DataUtil.buildJson(new String[] {registerType.toString(), "valCode", "password", "nickname"},
          new Object[] {teleOrEmail, valCode, DataUtil.md5Hex(user.getPassword(), 32), user.getNickname()});
    }
    return body;
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }
}
