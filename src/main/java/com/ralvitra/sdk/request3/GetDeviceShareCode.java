/*
 * Fetches a device's share code with GET /share/{deviceId}, reads the "sk" string from the reply
 * and renders it as a QR code bitmap via QrCodeUtil. The DeviceShareCode object is seeded with the
 * device id in the constructor and filled in as parsing goes on. It is dispatched under event 34
 * on success and on failure alike.
 */
package com.ralvitra.sdk.request3;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.ralvitra.sdk.domain.DeviceShareCode;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.QrCodeUtil;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备分享码
 *
 */
public class GetDeviceShareCode extends BaseRequest {
	private DeviceShareCode shareCode = new DeviceShareCode();

	public GetDeviceShareCode(String deviceId) {
		super();
		method = "GET";
		path = "/share/" + deviceId;
		shareCode.setDeviceId(deviceId);
	}

	@Override
	protected void handleData(JSONObject json) throws JSONException {
		// A null reply, or one without "sk", fails with errorCode "-17". The same code is used
		// later when no bitmap can be produced.
		if (json == null || !json.has("sk")) {
			errorCode = "-17";
			notifyResult(false);
			return;
		}
		String code = json.getString("sk");
		if (code != null) {
			shareCode.setDeviceShareCode(code);
		} else {
			errorCode = "-17";
			notifyResult(false);
			return;
		}
		
		// A WriterException is only printed. The bitmap then stays null and takes the failure
		// branch, so a code with no image is never reported as success, though shareCode still
		// carries the code string.
		Bitmap bitmap = null;
		try {
			bitmap = QrCodeUtil.createQrCodeBitmap(code);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			shareCode.setDeviceShareCodeBitmap(bitmap);
			notifyResult(true);
		} else {
			errorCode = "-17";
			notifyResult(false);
			return;
		}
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
				34, 
				result, 
				shareCode);
	}
}
