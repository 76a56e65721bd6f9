/*
 * Changes the signed-in user's password with PUT /user/password, sending the old and the new
 * password. The URL is prefixed with the current SDK user's platform id, so that user must exist
 * before the URL is built. Any successful response counts as success, and results dispatch under
 * event 10 without payload.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseRequest {

  public static final String TAG = ChangePassword.class.getSimpleName();
  private String password = null;
  private String newPassword = null;

  /**
   * 修改密码的构造函数.
   * @param password 原密码
   * @param newPassword 新密码
   */
  public ChangePassword(String password, String newPassword) {
    // Neither password is checked for null or emptiness before it is stored.
    this.password = password;
    this.newPassword = newPassword;
    this.method = "PUT";
    this.path = "/user/password";
  }

  /**
   * 通知上层请求修改密码的结果.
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
    SdkManager.getInstance().dispatch(10, result);
  }

  @Override
  public String getUrl() {
    return SdkConstants.v2Url + "/" + SdkManager.getInstance().getUser().getUserPlatformId() + path;
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    notifyResult(true);
  }

  @Override
  public String getBody() {
    // Both passwords go into the body unchanged, whereas RegisterUser and ResetPassword pass
    // theirs through DataUtil.md5Hex first.
    return DataUtil.buildJson(new String[] {"password", "newPassword"},
        new Object[] {password, newPassword});
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }
}
