/*
 * Builds a POST to /group that creates a device group from a name, a parent id and a list of
 * device ids, and reports the outcome through the SDK manager. The constructor fixes the request
 * shape and marks the operate info as an add, and getBody serialises the three fields. handleData
 * needs an "id" field in the response and stores it as the new group id before notifying. A
 * missing id and a request failure both notify with the current error code, always under event 25
 * together with the operate info.
 */
package com.ralvitra.sdk.group;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.DeviceGroupOperateInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroup extends BaseRequest {

  /**
   * Stays null unless the caller passes a parent id, and it goes to the body builder under "pid"
   * either way.
   */
  private String pid = null;
  private String name;
  private JSONArray dids;
  /**
   * Carries the operation type to listeners and, after a success, the id of the created group.
   */
  private DeviceGroupOperateInfo operateInfo = new DeviceGroupOperateInfo();

  /**
   * 添加设备分组构造函数
   *
   * @param name
   * @param did
   * @param pid
   */
  public AddGroup(String name, List<String> did, String pid) {
    this.name = name;
    this.pid = pid;
    fillDeviceIds(did);
    this.method = "POST";
    this.path = "/group";
    operateInfo.setOptType(RalvitraSDKConstant.DeviceGroupOptType.ADD);
  }

  /**
   * Copies the ids into a JSON array in list order, so dids is never null: a null list gives an
   * empty array.
   */
  private void fillDeviceIds(List<String> did) {
    dids = new JSONArray();
    if (did != null) {
      for (int i = 0; i < did.size(); i++) {
        dids.put(did.get(i));
      }
    }
  }

  /**
   * 通知上层请求设备分组添加结果
   * @param isSuccess
   */
  private void notifyResult(boolean isSuccess) {
    Result result = new Result();
    if (isSuccess) {
      // Forces the code to "0" so a success never carries an earlier error value.
      errorCode = "0";
      result.setSuccess(Result.SUCCESS);
    }
    result.setErrorCode(errorCode);
    SdkManager.getInstance().dispatch(25, result, operateInfo);
  }


  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    if (!jsonObject.has("id")) {
      Log.e(logTag, "添加分组成功后没有返回分组的ID.");
      errorCode = "-17";
      notifyResult(false);
    } else {
      int groupId = jsonObject.getInt("id");
      operateInfo.setGroupId(groupId);
      notifyResult(true);
    }
  }

  @Override
  public String getBody() {
    return DataUtil.buildJson(new String[]{"name", "dids", "pid"}, new Object[]{name, dids, pid});
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }
}
