/*
 * Uploads a new avatar with PUT /user/avatar under the current user's platform id. The constructor
 * compresses the bitmap to JPEG at quality 60 and, if the result fits the size cap, stores it
 * Base64-encoded; getBody sends that string with the file name. An oversized image fails at once
 * with code -12, before method and path are set. Any successful response counts as success and
 * dispatches under event 44 with no payload.
 */
package com.ralvitra.sdk.user;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatar extends BaseRequest {
  
  public static final String TAG = UploadAvatar.class.getSimpleName();
  private String filename = null;
  private String base64 = null;
  
  /**
   * 上传头像构造函数.
   * 
   * @param filename
   * @param bitmap
   */
  public UploadAvatar(String filename, Bitmap bitmap){
    this.filename = filename;
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
    byte[] bytes = os.toByteArray();
    // The cap is 1024 * 100 = 102,400 bytes of compressed JPEG: 110,000 bytes fails, while exactly
    // 102,400 passes.
    if(bytes.length > 1024 * 100){
      errorCode = "-12";
      notifyResult(false);
    } else {
      // Base64.DEFAULT wraps long output with line breaks, and the string goes into the body as it
      // is.
      this.base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
      this.method = "PUT";
      this.path = "/user/avatar";
    }
  }

  /**
   * 通知上层请求上传头像的结果.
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
    SdkManager.getInstance().dispatch(44, result);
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
    return DataUtil.buildJson(new String[]{"filename", "base64"}, new Object[]{filename, base64});
  }
  @Override
  protected void onFailure() {
    notifyResult(false);
  }
  
}
