/*
 * Changes the signed-in user's email with PUT /user/email, sending the new address and a
 * verification code. The URL prefix uses the platform id held by the SDK's current user, so that
 * user must be set before the request builds its URL. Any successful response counts as success,
 * and both outcomes dispatch under event 46 with no payload.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmail extends BaseRequest {
  
  public static final String TAG = ChangeEmail.class.getSimpleName();
  private String email = null;
  private String valCode = null;
  
  /**
   * 修改邮箱构造函数.
   * 
   * @param valCode
   * @param email 新邮箱
   */
  public ChangeEmail(String valCode, String email){
    // Neither value is checked here; nulls go to the body builder as they are.
    this.email = email;
    this.valCode = valCode;
    this.method = "PUT";
    this.path = "/user/email";
  }

  /**
   * 通知上层请求修改邮箱的结果.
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
    SdkManager.getInstance().dispatch(46, result);
  }
  @Override
  public String getUrl() {
    // Reads the stored user on each call, so a platform id changed after construction is still
    // picked up.
    return SdkConstants.v2Url + "/" + SdkManager.getInstance().getUser().getUserPlatformId() + path;
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    notifyResult(true);
  }
  @Override
  public String getBody() {
    return DataUtil.buildJson(new String[]{"email", "valCode"}, new Object[]{email, valCode});
  }
  @Override
  protected void onFailure() {
    notifyResult(false);
  }
  
}
