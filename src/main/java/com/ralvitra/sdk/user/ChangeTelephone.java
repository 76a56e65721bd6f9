/*
 * Changes the signed-in user's phone number with PUT /user/telephone, sending the new number and a
 * verification code. The URL prefix comes from the current SDK user's platform id, which must be
 * set before the URL is built. Any successful response counts as success, and both outcomes
 * dispatch under event 45 with no payload.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTelephone extends BaseRequest {
  
  public static final String TAG = ChangeTelephone.class.getSimpleName();
  private String telephone = null;
  private String valCode = null;
  
  /**
   * 修改手机号构造函数.
   * @param valcode
   * @param telephone 新手机号
   */
  public ChangeTelephone(String valcode, String telephone){
    // Values are stored unchecked, and the code is later sent under the "valCode" key.
    this.telephone = telephone;
    this.valCode = valcode;
    this.method = "PUT";
    this.path = "/user/telephone";
  }

  /**
   * 通知上层请求更换手机号结果.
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
    SdkManager.getInstance().dispatch(45, result);
  }
  @Override
  public String getUrl() {
    // Reads the stored user on each call rather than capturing it in the constructor.
    return SdkConstants.v2Url + "/" + SdkManager.getInstance().getUser().getUserPlatformId() + path;
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    notifyResult(true);
  }
  @Override
  public String getBody() {
    return DataUtil.buildJson(new String[]{"telephone", "valCode"}, new Object[]{telephone, valCode});
  }
  @Override
  protected void onFailure() {
    notifyResult(false);
  }
  
}
