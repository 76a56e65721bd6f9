/*
 * Sends GET /user/valid/{item}/{value} to check a value for a named user field. The value is
 * URL-encoded into the path. The URL prefix uses type, which defaults to 1, where the other user
 * requests use the platform id. Any successful response counts as success, and both outcomes
 * dispatch under event 2 with the checked value, so listeners can match each reply to its value.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CheckValue extends BaseRequest {

  public static final String TAG = CheckValue.class.getSimpleName();
  /**
   * Replaced only when the constructor receives a non-null type.
   */
  private int type = 1;
  private String value;

  /**
   * 校验字段的构造函数.
   * 
   * @param type 为null时取1
   * @param value 待校验值
   * @param item 待校验字段
   */
  public CheckValue(Integer type, String value, String item) {
    if (type != null) {
      this.type = type;
    }
    this.value = value;
    this.method = "GET";
    this.path = "/user/valid/" + item + "/" + encodePathSegment(value);
  }

  /**
   * URLEncoder does form encoding, which turns spaces into '+', so '+' is swapped for %20 to suit
   * a path. A literal plus is already %2B by then and is left alone: "a b+c" becomes "a+b%2Bc",
   * then "a%20b%2Bc". Null input returns null.
   */
  private static String encodePathSegment(String s) {
    if (s == null) {
      return null;
    }
    try {
      return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }

  /**
   * 通知上层请求校验字段结果.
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
    SdkManager.getInstance().dispatch(2, result, value);
  }

  @Override
  public String getUrl() {
    return SdkConstants.v2Url + "/" + type + path;
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    notifyResult(true);
  }

  @Override
  public String getBody() {
    return DataUtil.buildJson(new String[] {"value"}, new Object[] {value});
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }

}
