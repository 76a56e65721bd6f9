/*
 * Sends DELETE /group/{id} to remove a device group and dispatches the outcome under event 25. The
 * operate info it sends is marked as a delete and holds the group id. Any successful response
 * counts as success, and its body is never read.
 */
package com.ralvitra.sdk.group;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.DeviceGroupOperateInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroup extends BaseRequest {

  private DeviceGroupOperateInfo operateInfo = new DeviceGroupOperateInfo();

  /**
   * 删除分组
   * @param groupId
   */
  public DeleteGroup(int groupId) {
    this.method = "DELETE";
    this.path = "/group/" + groupId;
    operateInfo.setOptType(RalvitraSDKConstant.DeviceGroupOptType.DELETE);
    // The id is stored up front because handleData reads nothing from the response, so listeners
    // learn which group was removed from this object alone.
    operateInfo.setGroupId(groupId);
  }

  /**
   * 通知上层请求删除操作结果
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

  @Override
  protected void handleData(JSONObject jsonObject) throws JSONException {
    notifyResult(true);
  }

  @Override
  protected void onFailure() {
    notifyResult(false);
  }
}
