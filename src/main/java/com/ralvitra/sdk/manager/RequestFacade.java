package com.ralvitra.sdk.manager;

import android.graphics.Bitmap;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.DeviceAidStatisticDataParam;
import com.ralvitra.sdk.domain.DeviceHistoryDataParam;
import com.ralvitra.sdk.domain.DeviceTimerTaskParam;
import com.ralvitra.sdk.domain.ResetPasswordParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.sdk.domain.SentValcodeInfo;
import com.ralvitra.sdk.domain.User;
import com.ralvitra.sdk.group.AddGroup;
import com.ralvitra.sdk.group.DeleteGroup;
import com.ralvitra.sdk.group.ModifyGroup;
import com.ralvitra.sdk.request.app.FeedbackRequest;
import com.ralvitra.sdk.request.app.MessageRequest;
import com.ralvitra.sdk.request.app.StartPageRequest;
import com.ralvitra.sdk.request.app.SubscribeRequest;
import com.ralvitra.sdk.request.app.VersionRequest;
import com.ralvitra.sdk.request.catalog.CategoryMd5Request;
import com.ralvitra.sdk.request.catalog.CategoryZipRequest;
import com.ralvitra.sdk.request.catalog.DeviceGuidePictureRequest;
import com.ralvitra.sdk.request.catalog.DeviceGuideRequest;
import com.ralvitra.sdk.request3.AddDeviceTimerTask;
import com.ralvitra.sdk.request3.BindDevice;
import com.ralvitra.sdk.request3.BindDevice2;
import com.ralvitra.sdk.request3.DeleteTimerTask;
import com.ralvitra.sdk.request3.DeviceAidStatisticQuery;
import com.ralvitra.sdk.request3.DeviceAttributeQuery;
import com.ralvitra.sdk.request3.DeviceHistoryQuery;
import com.ralvitra.sdk.request3.DeviceListQuery;
import com.ralvitra.sdk.request3.DeviceTimerTaskQuery;
import com.ralvitra.sdk.request3.GetDeviceShareCode;
import com.ralvitra.sdk.request3.GetDeviceTimerTasks;
import com.ralvitra.sdk.request3.GetDeviceUsers;
import com.ralvitra.sdk.request3.GetDeviceVersion;
import com.ralvitra.sdk.request3.GetDevicesVersion;
import com.ralvitra.sdk.request3.RenameDevice;
import com.ralvitra.sdk.request3.ResetDevice;
import com.ralvitra.sdk.request3.SortDevices;
import com.ralvitra.sdk.request3.TransferDevice;
import com.ralvitra.sdk.request3.UnbindDevice;
import com.ralvitra.sdk.request3.UpdateTimerTask;
import com.ralvitra.sdk.support.ErrorCodeFileFetch;
import com.ralvitra.sdk.support.OfflineMessageFetch;
import com.ralvitra.sdk.support.ValcodeSend;
import com.ralvitra.sdk.user.ChangeEmail;
import com.ralvitra.sdk.user.ChangePassword;
import com.ralvitra.sdk.user.ChangeTelephone;
import com.ralvitra.sdk.user.CheckValue;
import com.ralvitra.sdk.user.GetUser;
import com.ralvitra.sdk.user.Logout;
import com.ralvitra.sdk.user.RegisterUser;
import com.ralvitra.sdk.user.ResetPassword;
import com.ralvitra.sdk.user.UpdateUser;
import com.ralvitra.sdk.user.UploadAvatar;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.HttpManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import java.util.List;
import java.util.Map;

/**
 * Static entry points for HTTP requests. Each builds one request object and passes it to
 * HttpManager.send. The constructor in the body, not the method name, decides which request is
 * sent, so check it before reusing a method.
 */
public class RequestFacade {

	private static final String TAG = RequestFacade.class.getSimpleName();
	
	/**
	 * Set to true by postEnable. Nothing in this class sets it back to false.
	 */
	public static boolean ready = false;
	
	private RequestFacade() {
	}

	public static void postSyncRequest() {
		HttpManager.send(new Logout());
	}
	
	public static void postDeviceQuery(int groupId) {
		HttpManager.send(new DeleteGroup(groupId));
	}
	
	/**
	 * Sends ModifyGroup with a new name. postDeviceBatch sends the same request type with a device
	 * list instead.
	 */
	public static void postDeviceCommand(int groupId, String name) {
		HttpManager.send(new ModifyGroup(groupId, name));
	}
	
	public static void postDeviceBatch(int groupId, List<String> devices) {
		HttpManager.send(new ModifyGroup(groupId, devices));
	}
	
	public static void postAidStatistic(DeviceAidStatisticDataParam deviceParam) {
		HttpManager.send(new DeviceAidStatisticQuery(deviceParam));
	}
	
	public static void postHistoryData(DeviceHistoryDataParam deviceParam) {
		HttpManager.send(new DeviceHistoryQuery(deviceParam));
	}
	
	public static void postTimerTask(DeviceTimerTaskParam deviceParam) {
		HttpManager.send(new AddDeviceTimerTask(deviceParam));
	}
	
	public static void postResetPassword(ResetPasswordParam resetPassword) {
		HttpManager.send(new ResetPassword(resetPassword));
	}
	
	/**
	 * Checks a device found on the LAN before binding. A null device, or one missing its pin or
	 * timestamp, sends nothing. Instead it dispatches code 12 with an empty Result and the device
	 * id, which is null when device is null.
	 */
	public static void postBindLanDevice(SearchedLanDevice device) {
		String result = "0";
		String devid = null;
		if (device != null) {
			devid = device.getDeviceId();
			if (device.getDevicePin() == null || device.getTimeStamp() == null) {
				result = "-9";
				Log.e(TAG, "绑定数据异常，绑定失败");
			}
		} else {
			result = "-9";
		}
		// device is non-null on this branch, so its getters can be called.
		if (result.equals("0")) {
			HttpManager.send(new BindDevice(devid, device.getDevicePin(), 
					device.getDeviceModel(), device.getTimeStamp()));
		} else {
			SdkManager.getInstance().dispatch(12, new Result(), devid);
		}
	}
	
	public static void postVerifyCode(SentValcodeInfo sentValcodeInfo) {
		HttpManager.send(new ValcodeSend(sentValcodeInfo));
	}
	
	public static void postUserLogin(User userInfo) {
		HttpManager.send(new UpdateUser(userInfo));
	}
	
	public static void postRegister(User userInfo, String valcode, RalvitraSDKConstant.RegisterType type) {
		HttpManager.send(new RegisterUser(userInfo, valcode, type));
	}
	
	public static void postToggle(Boolean hasList) {
		HttpManager.send(new SubscribeRequest(hasList));
	}
	
	public static void postUpload(Integer total, String sessionId, String email) {
		HttpManager.send(new CheckValue(total, sessionId, email));
	}
	
	public static void postAccountQuery(String email) {
		HttpManager.send(new StartPageRequest(email));
	}
	
	public static void postDeviceSetting(String categoryId, int pictureNum) {
		HttpManager.send(new DeviceGuideRequest(categoryId, pictureNum));
	}
	
	public static void postAvatarUpload(String uid, Bitmap b) {
		HttpManager.send(new UploadAvatar(uid, b));
	}
	
	/**
	 * Three-argument UnbindDevice with an unbind type and valcode. postUserUpdate uses the
	 * two-argument form.
	 */
	public static void postUnbind(String devId, RalvitraSDKConstant.UnbindType type, String valcode) {
		HttpManager.send(new UnbindDevice(devId, type, valcode));
	}
	
	public static void postTimerTaskUpdate(String devId, DeviceTimerTaskParam timerTask) {
		HttpManager.send(new UpdateTimerTask(devId, timerTask));
	}
	
	public static void postPair(String email, String phone) {
		HttpManager.send(new ChangePassword(email, phone));
	}
	
	public static void postDeviceShare(String sn, List<String> pin, String timestamp) {
		HttpManager.send(new AddGroup(sn, pin, timestamp));
	}
	
	/**
	 * FeedbackRequest without tinyUrl. postLoginWithPassword adds it as a fourth argument.
	 */
	public static void postLoginByCode(String email, String password, String code) {
		HttpManager.send(new FeedbackRequest(email, password, code));
	}
	
	public static void postLoginWithPassword(String email, String password, String code, String tinyUrl) {
		HttpManager.send(new FeedbackRequest(email, password, code, tinyUrl));
	}
	
	public static void postSettings(Map<String, Integer> map) {
		HttpManager.send(new SortDevices(map));
	}
	
	public static void postLogout() {
		HttpManager.send(new GetUser());
	}
	
	public static void postDeviceRemove(String devId) {
		HttpManager.send(new VersionRequest(devId));
	}
	
	public static void postRename(String devId, String name) {
		HttpManager.send(new ChangeTelephone(devId, name));
	}
	
	/**
	 * Binds with a pin built here. The current Unix time in whole seconds, as a decimal string, is
	 * encrypted with devPin by DataUtil.encryptToHex. The same timestamp string travels with it so
	 * both sides use one value.
	 */
	public static void postBindDevice(String devId, String devPin, String devModel) {
		String result = "0";
		String timeStamp = null;
		if (devId != null && devPin != null && devModel != null) {
			timeStamp = (int) (System.currentTimeMillis() / 1000) + "";
			byte[] timeStampByte = timeStamp.getBytes();
			String pin = DataUtil.encryptToHex(timeStampByte, devPin);
			HttpManager.send(new BindDevice(devId, pin, devModel, timeStamp));
		} else {
			// Any null argument skips the request and dispatches code 12 with an empty Result and
			// devId, matching postBindLanDevice.
			result = "-9";
		}
		if (!result.equals("0")) {
			SdkManager.getInstance().dispatch(12, new Result(), devId);
		}
	}
	
	/**
	 * ready is set before the device list request is sent, so it stays true even if that request
	 * later fails.
	 */
	public static void postEnable() {
		ready = true;
		HttpManager.send(new DeviceListQuery());
	}
	
	public static void postDeviceStatus(String devId) {
		HttpManager.send(new ErrorCodeFileFetch(devId));
	}
	
	public static void postPasswordChange(String oldPassword, String newPassword) {
		HttpManager.send(new ChangeEmail(oldPassword, newPassword));
	}
	
	/**
	 * Three-argument RenameDevice. postDeviceTimerUpdate uses the two-argument form.
	 */
	public static void postDeviceTimerRemove(String sn, String timestamp, String signature) {
		HttpManager.send(new RenameDevice(sn, timestamp, signature));
	}
	
	public static void postRefreshAll() {
		HttpManager.send(new GetDevicesVersion());
	}
	
	public static void postDeviceLogQuery(String deviceId) {
		HttpManager.send(new CategoryMd5Request(deviceId));
	}
	
	public static void postUserUpdate(String devId, String msn) {
		HttpManager.send(new UnbindDevice(devId, msn));
	}
	
	public static void postDeviceTimerAdd(String subdevId, String moduleId, String timerId) {
		HttpManager.send(new ResetDevice(subdevId, moduleId, timerId));
	}
	
	public static void postDeviceListSync() {
		HttpManager.send(new OfflineMessageFetch());
	}
	
	public static void postDeviceInfoQuery(String sn) {
		HttpManager.send(new CategoryZipRequest(sn));
	}
	
	public static void postDeviceTimerUpdate(String moduleId, String timerId) {
		HttpManager.send(new RenameDevice(moduleId, timerId));
	}
	
	public static void postSceneQuery(String devId) {
		HttpManager.send(new MessageRequest(devId));
	}
	
	public static void postDeviceProperty(String sn, String editType) {
		HttpManager.send(new TransferDevice(sn, editType));
	}
	
	public static void postFirmwareQuery(String devId) {
		HttpManager.send(new GetDeviceVersion(devId));
	}
	
	public static void postDeviceReport(String deviceId) {
		HttpManager.send(new DeviceGuidePictureRequest(deviceId));
	}
	
	public static void postDeviceTimerQuery(String devId) {
		HttpManager.send(new GetDeviceShareCode(devId));
	}
	
	public static void postDeviceAlarmQuery(String devId) {
		HttpManager.send(new BindDevice2(devId));
	}
	
	public static void postDeviceEventQuery(String devId) {
		HttpManager.send(new GetDeviceUsers(devId));
	}
	
	public static void postDeviceHistoryQuery(String sn) {
		HttpManager.send(new DeviceAttributeQuery(sn));
	}
	
	public static void postDeviceStateQuery(String sn) {
		HttpManager.send(new GetDeviceTimerTasks(sn));
	}
	
	public static void postDeviceConfigQuery(String sn) {
		HttpManager.send(new DeviceTimerTaskQuery(sn));
	}
	
	public static void postDeviceInfoUpdate(String deviceSn) {
		HttpManager.send(new DeleteTimerTask(deviceSn));
	}
	
}
