/*
 * Static request senders for the SDK's HTTP layer. Most methods pass their arguments unchanged
 * into one request object. The two bind methods check their inputs first. When a check fails they
 * send nothing and report through SdkManager.dispatch with code 12, an empty Result and the device
 * id.
 */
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
 * Static entry points for HTTP requests. Each builds the request its name says and passes it to
 * HttpManager.send.
 */
public class RequestFacade {

	/**
	 * Used only for the log line in postBindLanDevice.
	 */
	private static final String TAG = RequestFacade.class.getSimpleName();
	
	/**
	 * Set to true by postDeviceList. Nothing in this class sets it back to false.
	 */
	public static boolean ready = false;
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private RequestFacade() {
	}

	public static void postLogout() {
		HttpManager.send(new Logout());
	}
	
	public static void postDeleteGroup(int groupId) {
		HttpManager.send(new DeleteGroup(groupId));
	}
	
	/**
	 * Sends ModifyGroup with a new name. postModifyGroupDevices sends the same request type with a
	 * device list instead.
	 */
	public static void postModifyGroupName(int groupId, String groupName) {
		HttpManager.send(new ModifyGroup(groupId, groupName));
	}
	
	public static void postModifyGroupDevices(int groupId, List<String> deviceIds) {
		HttpManager.send(new ModifyGroup(groupId, deviceIds));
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
	 * Sends the pin and timestamp already held by the searched device, unchanged. result acts as a
	 * status flag: it stays "0" only when the device is non-null and has both a pin and a
	 * timestamp. Otherwise it becomes "-9" and the failure is dispatched instead of a request. For
	 * a null device, the dispatched device id is null. The device model is not checked.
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
		if (result.equals("0")) {
			// device is non-null here, since a null device sets result to "-9".
			HttpManager.send(new BindDevice(devid, device.getDevicePin(), 
					device.getDeviceModel(), device.getTimeStamp()));
		} else {
			SdkManager.getInstance().dispatch(12, new Result(), devid);
		}
	}
	
	public static void postVerifyCode(SentValcodeInfo sentValcodeInfo) {
		HttpManager.send(new ValcodeSend(sentValcodeInfo));
	}
	
	public static void postUpdateUser(User userInfo) {
		HttpManager.send(new UpdateUser(userInfo));
	}
	
	public static void postRegister(User userInfo, String valcode, RalvitraSDKConstant.RegisterType type) {
		HttpManager.send(new RegisterUser(userInfo, valcode, type));
	}
	
	/**
	 * The boxed Boolean is passed as given, so null reaches SubscribeRequest unchanged.
	 */
	public static void postSubscribe(Boolean subscribe) {
		HttpManager.send(new SubscribeRequest(subscribe));
	}
	
	public static void postCheckValue(Integer type, String value, String item) {
		HttpManager.send(new CheckValue(type, value, item));
	}
	
	public static void postStartPage(String appId) {
		HttpManager.send(new StartPageRequest(appId));
	}
	
	public static void postDeviceGuide(String deviceModel, int type) {
		HttpManager.send(new DeviceGuideRequest(deviceModel, type));
	}
	
	public static void postAvatarUpload(String filename, Bitmap bitmap) {
		HttpManager.send(new UploadAvatar(filename, bitmap));
	}
	
	/**
	 * Three-argument UnbindDevice with an unbind type and uid. The overload below uses the
	 * two-argument form.
	 */
	public static void postUnbind(String deviceId, RalvitraSDKConstant.UnbindType unbindType, String uid) {
		HttpManager.send(new UnbindDevice(deviceId, unbindType, uid));
	}
	
	/**
	 * Sends UpdateTimerTask, which, unlike AddDeviceTimerTask in postTimerTask, also takes the
	 * device id as a separate argument.
	 */
	public static void postTimerTaskUpdate(String devId, DeviceTimerTaskParam timerTask) {
		HttpManager.send(new UpdateTimerTask(devId, timerTask));
	}
	
	public static void postChangePassword(String password, String newPassword) {
		HttpManager.send(new ChangePassword(password, newPassword));
	}
	
	public static void postAddGroup(String name, List<String> deviceIds, String pid) {
		HttpManager.send(new AddGroup(name, deviceIds, pid));
	}
	
	/**
	 * FeedbackRequest without model. postDeviceFeedback adds it as the second argument.
	 */
	public static void postAppFeedback(String appId, String content, String contact) {
		HttpManager.send(new FeedbackRequest(appId, content, contact));
	}
	
	public static void postDeviceFeedback(String appId, String model, String content, String contact) {
		HttpManager.send(new FeedbackRequest(appId, model, content, contact));
	}
	
	public static void postSortDevices(Map<String, Integer> deviceIdIndexes) {
		HttpManager.send(new SortDevices(deviceIdIndexes));
	}
	
	public static void postGetUser() {
		HttpManager.send(new GetUser());
	}
	
	public static void postAppVersion(String appId) {
		HttpManager.send(new VersionRequest(appId));
	}
	
	public static void postChangeTelephone(String valcode, String telephone) {
		HttpManager.send(new ChangeTelephone(valcode, telephone));
	}
	
	/**
	 * Unlike postBindLanDevice, this builds the pin itself. All three arguments must be non-null;
	 * otherwise the failure is dispatched with the given devId, which may itself be null.
	 */
	public static void postBindDevice(String devId, String devPin, String devModel) {
		String result = "0";
		String timeStamp = null;
		if (devId != null && devPin != null && devModel != null) {
			// The timestamp is whole seconds since the epoch as a decimal string; 5,432 ms gives
			// 5432 / 1000 = 5, so "5".
			timeStamp = (int) (System.currentTimeMillis() / 1000) + "";
			byte[] timeStampByte = timeStamp.getBytes();
			// The plain pin is not sent: it is replaced by the hex result of DataUtil.encryptToHex
			// over the timestamp's bytes and devPin, and the request carries that same timestamp
			// string.
			String pin = DataUtil.encryptToHex(timeStampByte, devPin);
			HttpManager.send(new BindDevice(devId, pin, devModel, timeStamp));
		} else {
			result = "-9";
		}
		// result becomes "-9" only on the null-argument path, so a failure is dispatched exactly
		// when no request was sent.
		if (!result.equals("0")) {
			SdkManager.getInstance().dispatch(12, new Result(), devId);
		}
	}
	
	public static void postDeviceList() {
		// ready is set before the request goes out and whatever its outcome, so it shows only that
		// a device list request was started.
		ready = true;
		HttpManager.send(new DeviceListQuery());
	}
	
	public static void postErrorCodeFile(String fileId) {
		HttpManager.send(new ErrorCodeFileFetch(fileId));
	}
	
	public static void postChangeEmail(String valCode, String email) {
		HttpManager.send(new ChangeEmail(valCode, email));
	}
	
	/**
	 * Three-argument RenameDevice. The overload below uses the two-argument form.
	 */
	public static void postRenameDevice(String deviceId, String sid, String name) {
		HttpManager.send(new RenameDevice(deviceId, sid, name));
	}
	
	/**
	 * Takes no device argument, while postFirmwareQuery names a single device.
	 */
	public static void postDevicesVersion() {
		HttpManager.send(new GetDevicesVersion());
	}
	
	public static void postCatalogMd5(String category) {
		HttpManager.send(new CategoryMd5Request(category));
	}
	
	/**
	 * Two-argument UnbindDevice, with a gateway id in place of the unbind type and uid.
	 */
	public static void postUnbind(String deviceId, String gatewayId) {
		HttpManager.send(new UnbindDevice(deviceId, gatewayId));
	}
	
	/**
	 * Pin and timestamp are passed through as given; unlike postBindDevice, no pin is derived
	 * here.
	 */
	public static void postResetDevice(String deviceId, String pin, String timestamp) {
		HttpManager.send(new ResetDevice(deviceId, pin, timestamp));
	}
	
	public static void postOfflineMessages() {
		HttpManager.send(new OfflineMessageFetch());
	}
	
	/**
	 * Takes the same category string as postCatalogMd5.
	 */
	public static void postCatalogZip(String category) {
		HttpManager.send(new CategoryZipRequest(category));
	}
	
	/**
	 * Two-argument RenameDevice, without the sid.
	 */
	public static void postRenameDevice(String deviceId, String name) {
		HttpManager.send(new RenameDevice(deviceId, name));
	}
	
	public static void postMessageDetail(String messageId) {
		HttpManager.send(new MessageRequest(messageId));
	}
	
	public static void postTransferDevice(String deviceId, String targetUser) {
		HttpManager.send(new TransferDevice(deviceId, targetUser));
	}
	
	/**
	 * Single-device counterpart of postDevicesVersion, sent through GetDeviceVersion.
	 */
	public static void postFirmwareQuery(String devId) {
		HttpManager.send(new GetDeviceVersion(devId));
	}
	
	public static void postDeviceGuidePicture(String url) {
		HttpManager.send(new DeviceGuidePictureRequest(url));
	}
	
	public static void postDeviceShareCode(String deviceId) {
		HttpManager.send(new GetDeviceShareCode(deviceId));
	}
	
	/**
	 * Binds by share code alone, through BindDevice2 rather than BindDevice, so none of the pin or
	 * timestamp checks of the other bind methods apply.
	 */
	public static void postBindByShareCode(String shareCode) {
		HttpManager.send(new BindDevice2(shareCode));
	}
	
	public static void postDeviceUsers(String deviceId) {
		HttpManager.send(new GetDeviceUsers(deviceId));
	}
	
	public static void postDeviceAttribute(String deviceModel) {
		HttpManager.send(new DeviceAttributeQuery(deviceModel));
	}
	
	public static void postDeviceTimerTasks(String deviceId) {
		HttpManager.send(new GetDeviceTimerTasks(deviceId));
	}
	
	/**
	 * Takes a task id, where postDeviceTimerTasks takes a device id.
	 */
	public static void postTimerTaskDetail(String taskId) {
		HttpManager.send(new DeviceTimerTaskQuery(taskId));
	}
	
	public static void postDeleteTimerTask(String taskId) {
		HttpManager.send(new DeleteTimerTask(taskId));
	}
	
}
