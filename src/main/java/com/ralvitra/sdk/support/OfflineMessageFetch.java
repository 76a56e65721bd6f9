/*
 * Pulls queued offline messages from /offMsgs in pages of 50 and replays each one through the
 * matching notification handler. handleData walks the "data" array and routes each entry by its
 * "cmd" value. "alarm", "message" and "notify" each get a fresh notification object, and an entry
 * with any other cmd, or none, is skipped. When the response reports a positive "rest", another
 * fetch is started through RequestFacade, so fetching repeats until rest is 0 or absent. Only a
 * missing data array and a request failure dispatch anything, under event 20 with the error code.
 */
package com.ralvitra.sdk.support;

import com.ralvitra.sdk.manager.RequestFacade;
import com.ralvitra.sdk.notify.AlarmNotification;
import com.ralvitra.sdk.notify.OfficialMessageNotification;
import com.ralvitra.sdk.notify.PermissionChangeNotification;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMessageFetch extends BaseRequest {

  /*The count of offline message to fetch once*/
  private final int pageSize = 50;

  /**
   * 构造函数.
   */
  public OfflineMessageFetch() {
    this.method = "POST";
    this.path = "/offMsgs";
  }

  private void notifyResult(boolean isSuccess) {
    Result result = new Result();
    result.setErrorCode(errorCode);
    SdkManager.getInstance().dispatch(20, result);
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    if (!jsonObject.has("data")) {
      Log.e(logTag, "离线消息格式错误.");
      errorCode = "-17";
      notifyResult(false);
    } else {
      // A data entry that is not a JSON object makes getJSONObject throw, which ends the loop for
      // the remaining entries.
      JSONArray offlineMsgArray = jsonObject.getJSONArray("data");
      for (int i = 0; i < offlineMsgArray.length(); i++) {
        JSONObject offlineMsg = offlineMsgArray.getJSONObject(i);
        if (offlineMsg.has("cmd")) {
          if ("alarm".equals(offlineMsg.get("cmd"))) {
            AlarmNotification alarm = new AlarmNotification(true);
            alarm.handleResponse(offlineMsg);
          } else if ("message".equals(offlineMsg.get("cmd"))) {
            OfficialMessageNotification official = new OfficialMessageNotification();
            official.handleResponse(offlineMsg);
          } else if ("notify".equals(offlineMsg.getString("cmd"))) {
            PermissionChangeNotification permissionChangeNotification = new PermissionChangeNotification(true);
            permissionChangeNotification.handleResponse(offlineMsg);
          }
        }
      }
      // A missing rest counts as 0, so no follow-up request is made unless the server reports
      // more.
      int rest = jsonObject.optInt("rest", 0);
      if (rest > 0) {
        RequestFacade.postOfflineMessages();
      }
    }
  }

  @Override
  public String getBody() {
    // Every request asks for the same page size of 50 under "count".
    return DataUtil.buildJson(new String[]{"count"}, new Object[]{pageSize});
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }

}
