/*
 * Sends PUT /group/{id} to change a device group, either renaming it or replacing its device id
 * list, depending on which constructor is used. Both constructors set the same method, path and
 * operate info, which holds the group id and the modify type. Only one of name or dids is filled,
 * and the other stays null, yet getBody sends id, name and dids together. Any successful response
 * counts as success, and both outcomes dispatch under event 25 with the operate info.
 */
package com.ralvitra.sdk.group;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.DeviceGroupOperateInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGroup extends BaseRequest {

  private int groupId;
  private String name;
  private DeviceGroupOperateInfo operateInfo = new DeviceGroupOperateInfo();
  private JSONArray dids;

  /**
   * Rename form: dids is left null here.
   */
  public ModifyGroup(int gid, String groupName) {
    groupId = gid;
    name = groupName;
    this.method = "PUT";
    this.path = "/group/" + groupId;
    operateInfo.setGroupId(groupId);
    operateInfo.setOptType(RalvitraSDKConstant.DeviceGroupOptType.MODIFY);
  }
  
  /**
   * Device-list form: name is left null, and a null list becomes an empty array.
   */
  public ModifyGroup(int gid, List<String> deviceIds) {
    groupId = gid;
    fillDeviceIds(deviceIds);
    this.method = "PUT";
    this.path = "/group/" + groupId;
    operateInfo.setGroupId(groupId);
    operateInfo.setOptType(RalvitraSDKConstant.DeviceGroupOptType.MODIFY);
  }

  /**
   * 通知上层请求修改设备分组结果
   * @param isSuccess
   */
  private void notifyResult(boolean isSuccess) {
    Result result = new Result();
    if (isSuccess) {
      errorCode = "0";
      result.setSuccess(Result.SUCCESS);
    }
    result.setErrorCode(errorCode);
    SdkManager.getInstance().dispatch(25, result, operateInfo);
  }
  
  /**
   * Public, so a caller can rebuild the list after construction. Each call replaces the previous
   * array rather than appending to it.
   */
  public void fillDeviceIds(List<String> deviceIds){
    dids = new JSONArray();
    if (deviceIds != null) {
      for (int i = 0; i < deviceIds.size(); i++) {
        dids.put(deviceIds.get(i));
      }
    }
  }

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    notifyResult(true);
  }

  @Override
  public String getBody() {
    return DataUtil.buildJson(new String[]{"id", "name", "dids"}, new Object[]{groupId, name, dids});
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }
}
