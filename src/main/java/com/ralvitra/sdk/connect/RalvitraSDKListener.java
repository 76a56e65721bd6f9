package com.ralvitra.sdk.connect;

import android.graphics.drawable.Drawable;

import com.ralvitra.sdk.domain.AddDeviceTimerTaskResult;
import com.ralvitra.sdk.domain.AlarmMsgInfo;
import com.ralvitra.sdk.domain.AppLatestVersionInfo;
import com.ralvitra.sdk.domain.AppStartPageInfo;
import com.ralvitra.sdk.domain.Category;
import com.ralvitra.sdk.domain.DeviceAidStatisticData;
import com.ralvitra.sdk.domain.DeviceAttributeInfo;
import com.ralvitra.sdk.domain.DeviceFaultInfo;
import com.ralvitra.sdk.domain.DeviceGroupOperateInfo;
import com.ralvitra.sdk.domain.DeviceGuideInfo;
import com.ralvitra.sdk.domain.DeviceGuidePicture;
import com.ralvitra.sdk.domain.DeviceHistoryData;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.DevicePermissionChangedNotification;
import com.ralvitra.sdk.domain.DeviceShareCode;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.DeviceTimerTask;
import com.ralvitra.sdk.domain.DeviceTimerTasks;
import com.ralvitra.sdk.domain.DeviceUsersInfo;
import com.ralvitra.sdk.domain.DevicesModuleVersionInfo;
import com.ralvitra.sdk.domain.ModuleUpdateProgress;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.OfficialMessageDetail;
import com.ralvitra.sdk.domain.OfficialMessageSummary;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.sdk.domain.SentValcodeInfo;
import com.ralvitra.sdk.domain.UnbindDeviceResult;
import com.ralvitra.sdk.domain.User;

import org.json.JSONObject;

/**
 * Base listener whose methods all have empty bodies. A subclass overrides only the callbacks it
 * needs, and any callback it leaves alone is silently dropped. Most callbacks take a Result first
 * and a payload second, so read the Result before using the payload. The on/offline, LAN search,
 * module update progress and module update message callbacks take no Result.
 */
public class RalvitraSDKListener {

    /**
     * Callback notification to notify receiving notification message about device being shared to or revoked from other users from server
     *
     * @param result                            result
     * @param changedPermissionNotification     notification about device permission changed from server
     */
    public void onDevicePermissionChangedNotify(Result result, DevicePermissionChangedNotification changedPermissionNotification) {}

    /**
     * Callback notification to notify receiving device on/offline status changed notification message from server
     *
     * @param deviceId          device id
     * @param deviceOnOffline   device online/offline status
     */
    public void onDeviceOnOffline(String deviceId, RalvitraSDKConstant.DeviceOnOffline deviceOnOffline) {}

    /**
     * Callback notification to notify receiving device message from server
     *
     * @param result                    result
     * @param receivedDeviceMessage     received device message
     */
    public void onReceiveDeviceMessage(Result result, ReceivedDeviceMessage receivedDeviceMessage) {}

    /**
     * Callback notification to notify application server connection status
     *
     * @param status    server connection status
     */
    public void onServerConnectStatusChanged(RalvitraSDKConstant.ServerConnStatus status) {}

    // Note implementation of following callback methods as your need
    /**
     * @param result        result
     * @param deviceGroup   device group
     */
    public void onDeviceGroupOperate(Result result, DeviceGroupOperateInfo deviceGroup) {}

    /**
     * Callback notification to notify receiving alarm message from server
     *
     * @param result    result
     * @param alarmMsg  alarm message
     */
    public void onReceiveAlarmMsg(Result result, AlarmMsgInfo alarmMsg) {}

    /**
     * Callback notification to notify receiving device history data list from server
     *
     * @param result            result
     * @param deviceHistoryData device history data
     */
    public void onQueryDeviceHistoryData(Result result, DeviceHistoryData deviceHistoryData) {}

    /**
     * Callback notification to notify receiving device aid data from server
     *
     * @param result                    result
     * @param deviceAidStatisticData    device aid statistic data
     */
    public void onGetDeviceAidStatisticData(Result result, DeviceAidStatisticData deviceAidStatisticData) {}

    /**
     * Callback notification to notify user login result
     *
     * @param result    result
     * @param userId    user id
     */
    public void onUserLogin(Result result, String userId) {}

    /**
     * Callback notification to notify user login out from server
     *
     * @param result    result
     */
    public void onUserLoginOut(Result result) {}

    /**
     * Callback notification to notify user register result from server
     *
     * @param result    result
     * @param user      user
     */
    public void onRegisterUser(Result result, User user) {}

    /**
     * Callback notification to notify result of checking user registration from server
     *
     * @param result    result
     * @param userId    user id
     */
    public void onCheckUserIsRegistered(Result result, String userId) {}

    /**
     * Callback notification to notify the result of sending a verification code
     *
     * @param result        result
     * @param sentValcode   valcode sent to
     */
    public void onSendValcode(Result result, SentValcodeInfo sentValcode) {}

    /**
     * Callback notification to notify user password being reset from server
     *
     * @param result result
     */
    public void onResetUserPassword(Result result) {}

    /**
     * Callback notification to notify user password result from server
     *
     * @param result result
     */
    public void onModifyUserPassword(Result result) {}

    /**
     * Callback notification to notify the change of user email
     *
     * @param result result
     */
    public void onChangeUserEmail(Result result) {}

    /**
     * Callback notification to notify the change of telephone
     *
     * @param result    result
     */
    public void onChangeUserTelephone(Result result) {}

    /**
     * Callback notification to notify the result of user information editing
     *
     * @param result result
     */
    public void onEditUserInfo(Result result) {}

    /**
     * Callback notification to notify the user information from server
     *
     * @param result result
     * @param user   user
     */
    public void onGetUserInfo(Result result, User user) {}

    /**
     * Callback notification to notify searched LAN Device
     *
     * @param lanDevice LAN Device searched
     */
    public void onSearchLanDevice(SearchedLanDevice lanDevice) {}

    /**
     * Callback notification to notify result of connecting with LAN Device
     *
     * @param result   result
     * @param deviceId device id
     */
    public void onConnectLanDevice(Result result, String deviceId) {}

    /**
     * Callback notification to notify result of configuring Wi-Fi for LAN Device
     *
     * @param result       result
     * @param searchedDevice searched device
     */
    public void onSetDeviceWiFi(Result result, SearchedLanDevice searchedDevice) {}

    /**
     * Callback notification to notify receiving device list data from server
     *
     * @param result     result
     * @param deviceList device list data
     */
    public void onQueryDeviceList(Result result, DeviceListInfo deviceList) {}

    /**
     * Callback notification to notify result of querying module version info of all devices
     *
     * @param result         result
     * @param userDevicesVer module version info of the devices
     */
    public void onQueryAllDevicesModuleVersionInfo(Result result, DevicesModuleVersionInfo userDevicesVer) {}

    /**
     * Callback notification to notify result of device attribute query
     *
     * @param result           result
     * @param deviceAttributes device attributes
     */
    public void onGetDeviceAttribute(Result result, DeviceAttributeInfo deviceAttributes) {}

    /**
     * Callback notification to notify result of device status query
     *
     * @param result       result
     * @param deviceStatus device status
     */
    public void onQueryDeviceStatus(Result result, DeviceStatus deviceStatus) {}

    /**
     * Callback notification to notify result of querying the users of a device
     *
     * @param result          result
     * @param deviceUsersInfo users of the device
     */
    public void onQueryDeviceUsersInfo(Result result, DeviceUsersInfo deviceUsersInfo) {}

    /**
     * Callback notification to notify result of commit feedback from user
     *
     * @param result       result
     * @param feedbackType feedback type
     */
    public void onCommitFeedback(Result result, RalvitraSDKConstant.FeedbackType feedbackType) {}

    /**
     * Callback notification to notify result of device module version query
     *
     * @param result  result
     * @param version module version info
     */
    public void onQueryDeviceModuleVersion(Result result, ModuleVersionInfo version) {}

    /**
     * Callback notification to notify device upgrading
     *
     * @param result  result
     * @param version new version of firmware
     */
    public void onRequestDeviceModuleUpgrade(Result result, ModuleVersionInfo version) {}

    /**
     * Callback notification to notify device upgrading progress update
     *
     * @param updateProgress update progress
     */
    public void onReceiveModuleUpdateProgress(ModuleUpdateProgress updateProgress) {}

    /**
     * Callback notification to notify receiving official message detail from server
     *
     * @param result                result
     * @param officialMessageDetail message detail
     */
    public void onGetOfficialMessageDetail(Result result, OfficialMessageDetail officialMessageDetail) {}

    /**
     * Callback notification to notify receiving device faults
     *
     * @param result result
     * @param fault  fault information
     */
    public void onReceiveDeviceFaults(Result result, DeviceFaultInfo fault) {}

    /**
     * Callback notification to notify result of reordering devices
     *
     * @param result result
     */
    public void onReorderDevice(Result result) {}

    /**
     * Callback notification to notify result of adding a device
     *
     * @param result result
     * @param deviceId   device id
     */
    public void onAddDevice(Result result, String deviceId) {}

    /**
     * Callback notification to notify result of binding a device
     *
     * @param result   result
     * @param deviceId bound device id
     */
    public void onBindDevice(Result result, String deviceId) {}

    /**
     * Callback notification to notify result of devices being unbound
     *
     * @param result         result
     * @param unbindedDevice unbound devices
     */
    public void onUnbindDevice(Result result, UnbindDeviceResult unbindedDevice) {}

    /**
     * Callback notification to notify result of devices being renamed
     *
     * @param result     result
     * @param deviceName renamed device
     */
    public void onModifyDeviceName(Result result, String deviceName) {}

    /**
     * Callback notification to notify result of uploading of user's avatar
     *
     * @param result result
     */
    public void onUploadUserAvatar(Result result) {}

    /**
     * Callback notification to notify result of downloading of user's avatar
     *
     * @param result result
     * @param avatar avatar drawable
     */
    public void onGetUserAvatar(Result result, Drawable avatar) {}

    /**
     * Callback notification to notify result of restoring devices to factory settings
     *
     * @param result result
     */
    public void onRestoreDeviceFactorySettings(Result result, String model) {}

    /**
     * Callback notification to notify result of Share Code of devices requested from server
     *
     * @param result         result
     * @param deviceShareCode shared code
     */
    public void onGetDeviceShareCode(Result result, DeviceShareCode deviceShareCode) {}

    /**
     * Callback notification to notify result of transferring device host
     *
     * @param result result
     */
    public void onTransferDeviceHost(Result result) {}

    /**
     * Callback notification to notify result of official message subscription
     *
     * @param result      result
     * @param subscribed subscribed
     */
    public void onOfficialMessageSubscribe(Result result, Boolean subscribed) {}

    /**
     * This one takes only a Result and carries no version data. Override onGetAppLatestVersionInfo
     * to receive the version details.
     */
    public void onGetAppLatestVersion(Result result) {}

    /**
     * The AppLatestVersionInfo carries the download URL, version string, version code, version
     * text and force-update flag.
     */
    public void onGetAppLatestVersionInfo(Result result, AppLatestVersionInfo appLatestVersionInfo) {}

    /**
     * No Result is passed here, so the only input is the module version info itself.
     */
    public void onReceiveModuleUpdateMessage(ModuleVersionInfo version) {}

    /**
     * Passes an OfficialMessageSummary. The full text comes through onGetOfficialMessageDetail,
     * which takes a separate OfficialMessageDetail type.
     */
    public void onReceiveOfficialMessage(Result result, OfficialMessageSummary officialMessageSummary) {}

    /**
     * The start page picture inside AppStartPageInfo may be null, so check it before drawing.
     */
    public void onGetAppStartPage(Result result, AppStartPageInfo appStartPageInfo) {}

    /**
     * Category is a tree. The received node can hold child categories of the same type, which a
     * receiver may need to walk recursively.
     */
    public void onDownloadProductCatalogInfo(Result result, Category category) {}

    /**
     * The weather payload arrives as a raw JSONObject rather than a domain type, so the receiver
     * reads its keys itself.
     */
    public void onGetWeatherInfo(Result result, JSONObject weathJson) {}

    /**
     * Only a Result is passed. No message list reaches this callback.
     */
    public void onQueryOfflineMessages(Result result) {}

    /**
     * Only the id of the modified timer task is returned, not the updated task. Query the detail
     * again if its fields are needed.
     */
    public void onModifyDeviceTimerTask(Result result, String timerTaskId) {}

    /**
     * Passes one full DeviceTimerTask. The list callback below passes a DeviceTimerTasks instead.
     */
    public void onGetDeviceTimerTaskDetail(Result result, DeviceTimerTask timerTaskDetail) {}

    /**
     * Passes a DeviceTimerTasks container rather than a java.util.List.
     */
    public void onGetDeviceTimerTaskList(Result result, DeviceTimerTasks timerTaskList) {}

    /**
     * Only the removed task's id is returned, so the receiver drops its own copy by matching on
     * that id.
     */
    public void onRemoveDeviceTimerTask(Result result, String timerTaskId) {}

    /**
     * AddDeviceTimerTaskResult carries the new task id together with the device id, Aid and value
     * the task was created for.
     */
    public void onAddDeviceTimerTask(Result result, AddDeviceTimerTaskResult addDeviceTimerTaskResult) {}

    /**
     * Passes a DeviceGuidePicture. The related DeviceGuideInfo arrives through
     * onGetDeviceGuideInfo.
     */
    public void onGetDeviceGuidePicture(Result result, DeviceGuidePicture deviceGuidePicture) {}

    /**
     * Passes a DeviceGuideInfo. Any picture arrives separately through onGetDeviceGuidePicture.
     */
    public void onGetDeviceGuideInfo(Result result, DeviceGuideInfo deviceGuideInfo) {}
}
