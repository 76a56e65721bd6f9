/*
 * Asks the server, without authentication, to send a verification code to the receiver described
 * by a SentValcodeInfo. The URL is built from the info's platform id. A null info reports failure
 * with code -9 straight from the constructor and leaves method and path unset. When a
 * password-reset code is sent successfully, the info's platform id is copied onto the SDK user,
 * whose platform id ResetPassword and the other user requests read when building their URLs.
 * Outcomes dispatch under event 3 with the info.
 */
package com.ralvitra.sdk.support;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SentValcodeInfo;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ValcodeSend extends BaseRequest {

  public static final String TAG = ValcodeSend.class.getSimpleName();
  private SentValcodeInfo valcodeInfo;

  /**
   * 发送验证码的构造函数.<br>
   * 
   * @param valcodeInfo
   */
  public ValcodeSend(SentValcodeInfo valcodeInfo) {
    if (valcodeInfo == null) {
      Log.e(TAG, "valcodeInfo为null.");
      errorCode = "-9";
      notifyResult(false);
    } else {
      this.valcodeInfo = valcodeInfo;
      this.method = "POST";
      this.path = "/valCode/send";
      this.authRequired = false;
    }
  }

  /**
   * 通知上层请求发送验证码的结果.
   * 
   * @param isSuccess
   */
  private void notifyResult(boolean isSuccess) {
    Result result = new Result();
    if (isSuccess) {
      // Only the reset-password code type updates the stored user; other code types leave it as it
      // was.
      if (valcodeInfo.getValcodeType() == RalvitraSDKConstant.ValcodeType.SMS_TYPE_RESET_PW) {
        SdkManager.getInstance().getUser().setUserPlatformId(valcodeInfo.getPlatformId());
      }
      errorCode = "0";
      result.setSuccess(Result.SUCCESS);
    }
    result.setErrorCode(errorCode);
    SdkManager.getInstance().dispatch(3, result, valcodeInfo);
  }

  @Override
  public String getUrl() {
    return SdkConstants.v2Url + "/" + valcodeInfo.getPlatformId() + path;
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    notifyResult(true);
  }

  @Override
  public String getBody() {
    // The JSON key is whatever the receive type prints as, and "flag" is the code type's enum
    // ordinal, so reordering that enum changes the number sent.
    return (valcodeInfo != null) ? DataUtil.buildJson(new String[] {valcodeInfo.getValcodeReceiveType().toString(), "flag"},
        new Object[] {valcodeInfo.getReceiver(), valcodeInfo.getValcodeType().ordinal()}) : null;
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }
}
