/*
 * Resets a forgotten password with an unauthenticated POST to /user/password/reset. The body
 * carries the verification code, the account name under the register type's key, and the new
 * password passed through DataUtil.md5Hex. The URL uses the SDK user's platform id, which
 * ValcodeSend sets after a reset code is sent successfully. A null param fails at once with code
 * -9. Any successful response counts as success and dispatches under event 30 without payload.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.domain.ResetPasswordParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends BaseRequest {

  public static final String TAG = ResetPassword.class.getSimpleName();
  /**
   * Package-private, and left null when the constructor rejects a null argument, in which case
   * getBody returns null.
   */
  ResetPasswordParam param;

  /**
   * 重置密码构造函数.
   * 
   * @param param
   */
  public ResetPassword(ResetPasswordParam param) {
    if (param == null) {
      Log.e(TAG, "param为null.");
      errorCode = "-9";
      notifyResult(false);
    } else {
      this.param = param;
      this.method = "POST";
      this.path = "/user/password/reset";
      this.authRequired = false;
    }
  }

  /**
   * 通知上层请求重置密码的结果.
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
    SdkManager.getInstance().dispatch(30, result);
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
    // The key for the account name is the register type's string form, the same scheme
    // RegisterUser uses.
    return (param != null) ? DataUtil.buildJson(new String[] {"valCode", param.getRegisterType().toString(), "newPassword"},
        new Object[] {param.getValcode(), param.getRegisterName(), DataUtil.md5Hex(param.getNewPassword(), 32)}) : null;
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }

}
