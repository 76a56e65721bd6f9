/*
 * Unbinds a device with POST. The gateway constructor targets /unbind/{gatewayId}/{deviceId}; the
 * other targets /unbind/{deviceId} with an UnbindType chosen by the caller. getBody picks the JSON
 * body by that type. Every outcome is dispatched under event 13 with an UnbindDeviceResult
 * prefilled in the constructor.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.connect.RalvitraSDKConstant.UnbindType;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.UnbindDeviceResult;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消绑定设备
 *
 */
public class UnbindDevice extends BaseRequest {
	private UnbindType unbindType;
	private String	   deviceId;//取消绑定的设备ID
	private String      gatewayId;//网关设备id
	private String     uid;	//用户id
	private UnbindDeviceResult unbindResult;
	
	/**
	 * Fixes the type to GATE_WAY_UNBIND, so getBody sends deviceId and gatewayId; uid stays null.
	 */
	public UnbindDevice(String deviceId,String gatewayId) {
		super();
		unbindResult = new UnbindDeviceResult();
		this.deviceId = null;
		this.gatewayId = null;
		this.deviceId = deviceId;
		this.gatewayId = gatewayId;
		this.unbindType = UnbindType.GATE_WAY_UNBIND;
		method = "POST";
		path = "/unbind/" + gatewayId + "/" + deviceId;
		unbindResult.setDeviceId(deviceId);
		unbindResult.setUnbindType(unbindType);
	}
	
	/**
	 * gatewayId stays null here. If GATE_WAY_UNBIND is passed, the body carries a null gatewayId
	 * while the path leaves it out.
	 */
	public UnbindDevice(String deviceId,UnbindType unbindType,String uid) {
		super();
		unbindResult = new UnbindDeviceResult();
		this.deviceId = null;
		this.gatewayId = null;
		this.deviceId = deviceId;
		this.unbindType = unbindType;
		this.uid = uid;
		method = "POST";
		path = "/unbind/" + deviceId;
		unbindResult.setDeviceId(deviceId);
		unbindResult.setUnbindType(unbindType);
		unbindResult.setUid(uid);
	}
	
	@Override
	protected void handleData(JSONObject json) throws JSONException {
		notifyResult(true);
	}

	@Override
	public String getBody() {
		String body = null;
		
		// A null unbindType makes this switch throw NullPointerException.
		switch (unbindType) {
		case GATE_WAY_UNBIND://网关解绑
			body = DataUtil.buildJson(
					new String[] {"deviceId", "gatewayId"}, 
					new Object[] {deviceId,gatewayId});
			break;
		case HOST_UNBIND://主机解绑
			// HOST_UNBIND and HOST_UNBIND_CLIENT send the same uid under different keys, "host"
			// and "usr".
			body = DataUtil.buildJson(
					new String[] {"host"}, 
					new Object[] {uid});
			break;
		case HOST_UNBIND_CLIENT://主机与从机解绑
			body = DataUtil.buildJson(
					new String[] {"usr"}, 
					new Object[] {uid});
			break;
		// Falls through to default, so body stays null.
		case UNBIND://普通解绑,无请求体
		default:
			break;
		}
		
		return body;
	}

	@Override
	protected void onFailure() {
		notifyResult(false);
	}
	
	private void notifyResult(boolean isSuccess) {
		Result result = new Result();
		if (isSuccess) {
			errorCode = "0";
			result.setSuccess(Result.SUCCESS);
		}
		result.setErrorCode(errorCode);
		SdkManager.getInstance().dispatch(
				13, 
				result,
				unbindResult);

	}
}
