/*
 * Updates the current user's profile with PUT /user under the SDK user's platform id. Only the
 * nickname, sex, birthday and extend info are taken from the given User, and its other fields are
 * ignored. A null User fails at once with code -9, after which getUrl and getBody both return
 * null. Any successful response counts as success and dispatches under event 9 with no payload, so
 * nothing here changes the locally stored user.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.User;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUser extends BaseRequest {

  public static final String TAG = UpdateUser.class.getSimpleName();
  private User userInfo = null;

  /**
   * 修改用户基本信息的构造函数.<br>
   *
   * @param userInfo
   */
  public UpdateUser(User userInfo) {
    if (userInfo == null) {
      Log.e(TAG, "userInfo为null.");
      errorCode = "-9";
      notifyResult(false);
    } else {
      this.userInfo = userInfo;
      this.method = "PUT";
      this.path = "/user";
    }
  }

  /**
   * 通知上层请求更新用户信息的结果.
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
    SdkManager.getInstance().dispatch(9, result);
  }

  @Override
  public String getUrl() {
    // The platform id comes from the SDK's stored user, not from userInfo, which only supplies the
    // body fields.
    return (userInfo != null) ? SdkConstants.v2Url + "/" + SdkManager.getInstance().getUser().getUserPlatformId() + path : null;
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    notifyResult(true);
  }

  @Override
  public String getBody() {
    return (userInfo != null) ? DataUtil.buildJson(new String[] {"nickname", "sex", "birthday", "extend"},
        new Object[] {userInfo.getNickname(), userInfo.getSex(), userInfo.getBirthday(), userInfo.getUserExtendInfo()}) : null;
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }
}
