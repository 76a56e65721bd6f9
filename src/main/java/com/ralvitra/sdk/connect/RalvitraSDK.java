package com.ralvitra.sdk.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvitra.sdk.auth.PasswordAuthRequest;
import com.ralvitra.sdk.auth.PasswordAuthRetryRequest;
import com.ralvitra.sdk.manager.DeviceStore;
import com.ralvitra.sdk.manager.LanConnectThread;
import com.ralvitra.sdk.manager.MessageDispatcher;
import com.ralvitra.sdk.manager.RequestFacade;
import com.ralvitra.sdk.request.DeviceOptRequest;
import com.ralvitra.sdk.request.DeviceQueryRequest;
import com.ralvitra.sdk.request.UpgradeRequest;
import com.ralvitra.sdk.domain.Category;
import com.ralvitra.sdk.domain.DeviceAidStatisticDataParam;
import com.ralvitra.sdk.domain.DeviceHistoryDataParam;
import com.ralvitra.sdk.domain.DeviceTimerTaskParam;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.domain.ResetPasswordParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.sdk.domain.SentValcodeInfo;
import com.ralvitra.sdk.domain.User;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.DeviceAdder;
import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.FileUtils2;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.ProductCatalog;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK的接口类，所有SDK对外提供的接口都在这里。
 * 
 */
public class RalvitraSDK {
	/** tag */
	private static final String TAG = RalvitraSDK.class.getSimpleName();

	/** sdk的实例对象 */
	private static volatile RalvitraSDK mInstance = null;

	/** Android应用上下文 */
	private static Context mContext;

	/** SDK是否已启动标记 */
	private boolean mIsSDKStarted = false;
	/** 监听sdk事件信息的监听器 */
	private List<RalvitraSDKListener> mSdkListenerList = new ArrayList<RalvitraSDKListener>();
	/** 添加设备的工具类 */
	private DeviceAdder mAddDeviceUtil = null;

	/** constructor */
	private RalvitraSDK() {
	};

	/**
	 * 获取SDK实例对象
	 * 
	 * @return RalvitraSDK
	 */
	public static RalvitraSDK getInstance() {
		if (mInstance == null) {
			synchronized (RalvitraSDK.class) {
				if (mInstance == null) {
					mInstance = new RalvitraSDK();
				}
			}
		}

		return mInstance;
	}

	/**
	 * 添加设备
	 * 
	 * @param ssid
	 *            wifi名
	 * @param password
	 *            wifi密码
	 * @param productCode
	 *            设备产品编码
	 */
	public void addDevice(String ssid, String password, String productCode) {
		SdkManager.getInstance().setInitialized(true);
		setDeviceWiFi(ssid, password, productCode);
	}

	/**
	 * 添加设备组
	 * 
	 * @param name
	 *            组名称
	 * @param devices
	 *            设备唯一ID列表
	 * @param userId
	 */
	public void addDeviceGroup(String name, List<String> devices, String userId) {
		RequestFacade.postAddGroup(name, devices, userId);
	}

	/**
	 * 添加设备定时任务
	 * 
	 * @param newTask
	 *            需要发送给设备的定时任务信息
	 */
	public void addDeviceTimerTask(final DeviceTimerTaskParam newTask) {
		RequestFacade.postTimerTask(newTask);
	}

	/**
	 * 绑定设备
	 * 
	 * @param device
	 *            绑定的局域网设备信息
	 */
	public void bindDevice(SearchedLanDevice device) {
		RequestFacade.postBindLanDevice(device);
	}

	/**
	 * 绑定设备
	 * 
	 * @param deviceId
	 *            设备唯一ID
	 * @param alarmNumber
	 *            设备报警码
	 * @param userId
	 *            需要绑定设备的用户账户ID
	 */
	public void bindDevice(String deviceId, String alarmNumber, String userId) {
		RequestFacade.postBindDevice(deviceId, alarmNumber, userId);
	}

	/***
	 * 绑定设备，通过设备的分享码
	 * 
	 * @param shareCode
	 */
	public void bindDeviceByShareCode(String shareCode) {
		RequestFacade.postBindByShareCode(shareCode);
	}

	/**
	 * SDK 判断设备是否可以加入
	 * 
	 * @param key
	 * @return
	 */
	public boolean canAddDirect(String key) {
		return DeviceAdder.isValidDeviceKey(key);
	}

	/**
	 * 修改用户邮箱
	 * 
	 * @param userId
	 *            用户账户ID
	 * @param email
	 *            需要修改为的邮箱地址
	 */
	public void changeUserEmail(String userId, String email) {
		RequestFacade.postChangeEmail(userId, email);
	}

	/** 修改用户绑定的电话号码 */
	public void changeUserTelephone(String userId, String telephone) {
		RequestFacade.postChangeTelephone(userId, telephone);
	}

	/**
	 * 判断用户是否注册
	 * 
	 * @param requestId
	 * @param registerString
	 *            需要判断是否注册，是邮箱还是电话号码
	 * @param type
	 *            注册类型邮箱or电话
	 */
	public void checkUserIsRegistered(Integer requestId,
			String registerString,
			RalvitraSDKConstant.UserIsRegisteredType type) {
		String typeValue = RalvitraSDKConstant.UserIsRegisteredType.TELEPHONE
				.toString();
		if (type != null) {
			typeValue = type.toString();
		}
		RequestFacade.postCheckValue(requestId, registerString, typeValue);
	}

	/**
	 * 提交关于APP的反馈
	 * 
	 * @param content
	 *            反馈的内容
	 * @param userId
	 *            反馈的用户
	 * @param contactWay
	 *            反馈联系方式
	 */
	public void commitFeedbackAboutApp(String content, String userId,
			String contactWay) {
		RequestFacade.postAppFeedback(content, userId, contactWay);
	}

	/**
	 * 提交关于设备的反馈
	 * 
	 * @param content
	 *            反馈的内容
	 * @param userId
	 *            反馈的用户
	 * @param contactWay
	 *            反馈联系方式
	 * @param deviceId
	 *            反馈的设备唯一ID
	 */
	public void commitFeedbackAboutDevice(String content, String userId,
			String contactWay, String deviceId) {
		RequestFacade.postDeviceFeedback(userId, content, contactWay,
				deviceId);
	}

	/**
	 * 连接设备的局域网环境
	 * 
	 * @param deviceId
	 *            要连接的设备的唯一ID
	 * @param ip
	 * @param deviceType
	 */
	public void connectLanDevice(String deviceId, String ip, boolean deviceType) {
		if (DeviceStore.getInstance().findDevice(deviceId) == null) {
			Result result = new Result();
			result.setErrorCode("-22");
			SdkManager.getInstance().dispatch(15,
					result, deviceId);
			return;
		}
		LanConnectThread.getInstance().connect(deviceId, ip,
				7681, deviceType);
	}

	/**
	 * 删除设备组
	 * 
	 * @param groupId
	 *            组ID
	 */
	public void deleteDeviceGroup(int groupId) {
		RequestFacade.postDeleteGroup(groupId);
	}

	/**
	 * 设备转移
	 * 
	 * @param objectDeviceId
	 *            转移者设备ID
	 * @param userId
	 *            被转移者用户名
	 */
	public void deviceHostTransfer(String objectDeviceId, String userId) {
		RequestFacade.postTransferDevice(objectDeviceId, userId);
	}

	/**
	 * 下载产品目录信息
	 * 
	 * @param productCode
	 *            产品编码
	 */
	public void downloadProductCatalogInfo(String productCode) {
		RequestFacade.postCatalogMd5(productCode);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 *            用户
	 */
	public void editUserInfo(User user) {
		RequestFacade.postUpdateUser(user);
	}

	/**
	 * 获取App最新版本信息比较版本是非要升级
	 * 
	 * @param versionCode
	 *            App版本号
	 */
	public void getAppLatestVersionInfo(String versionCode) {
		RequestFacade.postAppVersion(versionCode);
	}

	/**
	 * 获取APP的启动页
	 * 
	 * @param when
	 *            用来获取是要获取几点钟的启动页
	 */
	public void getAppStartPage(String when) {
		RequestFacade.postStartPage(when);
	}

	/**
	 * 获取设备历史数据，如：获取设备的通道数据
	 * 
	 * @param param
	 *            查询的设备历史数据参数
	 */
	public void getDeviceAidHistoryData(DeviceHistoryDataParam param) {
		RequestFacade.postHistoryData(param);
	}

	/**
	 * 统计设备的历史数据，如：统计设备日用电量
	 * 
	 * @param param
	 *            设备统计数据参数
	 */
	public void getDeviceAidStatisticData(DeviceAidStatisticDataParam param) {
		RequestFacade.postAidStatistic(param);
	}

	/**
	 * 获取设备的属性信息
	 * 
	 * @param deviceId
	 *            需要获取属性的设备ID
	 */
	public void getDeviceAttribute(String deviceId) {
		RequestFacade.postDeviceAttribute(deviceId);
	}

	/**
	 * 获取设备的配网引导信息
	 * 
	 * @param productCode
	 *            设备产品编码
	 */
	public void getDeviceGuideInfo(String productCode) {
		RequestFacade.postDeviceGuide(productCode, 1);
	}

	/**
	 * 获取设备的配网引导图片
	 * 
	 * @param productCode
	 *            设备产品编码
	 */
	public void getDeviceGuidePicture(String productCode) {
		RequestFacade.postDeviceGuidePicture(productCode);
	}

	/**
	 * 获取设备的分享码
	 * 
	 * @param deviceId
	 */
	public void getDeviceShareCode(String deviceId) {
		RequestFacade.postDeviceShareCode(deviceId);
	}

	/**
	 * 获取设备定时任务的执行情况（如：执行成功or失败等）
	 * 
	 * @param timerTaskId
	 */
	public void getDeviceTimerTaskDetail(String timerTaskId) {
		RequestFacade.postTimerTaskDetail(timerTaskId);
	}

	/**
	 * 获取设备的定时任务列表
	 * 
	 * @param deviceId
	 *            主机设备ID
	 */
	public void getDeviceTimerTaskList(String deviceId) {
		RequestFacade.postDeviceTimerTasks(deviceId);
	}

	/**
	 * 获取官方消息详情
	 * 
	 * @param messageId
	 */
	public void getOfficialMessageDetail(String messageId) {
		RequestFacade.postMessageDetail(messageId);
	}

	/**
	 * 获取产品目录信息
	 * 
	 * @return Category
	 */
	public Category getProductCatalogInfo() {
		return ProductCatalog.getInstance().getCategory();
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {
		RequestFacade.postGetUser();
	}

	/**
	 * SDK 判断二维码是否是设备二维码
	 * 
	 * @param qrcode
	 * @return
	 */
	public boolean isDeviceCode(String qrcode) {
		return DeviceAdder.isValidProductCode(qrcode);
	}

	/**
	 * 修改设备组名称
	 * 
	 * @param groupId
	 *            组ID
	 * @param groupName
	 *            组名称
	 */
	public void modifyDeviceGroupName(int groupId, String groupName) {
		RequestFacade.postModifyGroupName(groupId, groupName);
	}

	/**
	 * 修改设备的名称
	 * 
	 * @param deviceId
	 *            设备的唯一ID
	 * @param deviceName
	 *            设备的名称
	 */
	public void modifyDeviceName(String deviceId, String deviceName) {
		RequestFacade.postRenameDevice(deviceId, deviceName);
	}

	public void modifyDeviceName(String deviceId, String deviceName,
			String old_name) {
		RequestFacade.postRenameDevice(deviceId, deviceName, old_name);
	}

	/**
	 * 编辑设备定时任务
	 * 
	 * @param timerTaskId
	 *            定时任务id
	 * @param newTask
	 *            需要修改的数据信息
	 */
	public void modifyDeviceTimerTask(String timerTaskId,
			final DeviceTimerTaskParam newTask) {
		RequestFacade.postTimerTaskUpdate(timerTaskId, newTask);
	}

	/**
	 * 修改用户密码
	 * 
	 * @param originPassword
	 *            原始密码
	 * @param newPassword
	 *            新密码
	 */
	public void modifyUserPassword(String originPassword, String newPassword) {
		RequestFacade.postChangePassword(DataUtil.md5Hex(originPassword, 32),
				DataUtil.md5Hex(newPassword, 32));
	}

	/**
	 * 官方消息订阅请求
	 * 
	 * @param toggle
	 *            设置订阅or取消订阅的标志
	 */
	public void officialMessageSubscribe(Boolean toggle) {
		RequestFacade.postSubscribe(toggle);
	}

	/**
	 * 控制设备
	 * 
	 * @param deviceId
	 *            设备唯一标识(IMEI)
	 * @param subDevice
	 *            子设备
	 * @param aids
	 *            属性（通道）数组
	 * @param values
	 *            值
	 */
	public void operateDevice(String deviceId, String subDevice, String[] aids,
			String[] values) {

		if (deviceId == null || subDevice == null || aids == null
				|| values == null || aids.length != values.length) {
			Result result = new Result();
			ReceivedDeviceMessage message = new ReceivedDeviceMessage();
			message.setDeviceId(deviceId);
			result.setErrorCode("-9");
			SdkManager.getInstance().dispatch(7, result,
					message);
			return;
		}

		DeviceOptRequest optRequest = new DeviceOptRequest(deviceId,
				subDevice);
		optRequest.setAidStatus(aids, values);
		MessageDispatcher.getInstance().submit(optRequest);
	}

	/**
	 * 控制设备
	 * 
	 * @param deviceId
	 *            要控制的设备唯一ID
	 * @param aids
	 *            属性（通道）数组
	 * @param values
	 *            值
	 */
	public void operateDevice(String deviceId, String[] aids, String[] values) {

		/**
		 * 如果控制的数据为空，向APP层发送参数错误信息
		 */
		if (deviceId == null || aids == null || values == null
				|| aids.length != values.length) {
			Result result = new Result();
			ReceivedDeviceMessage message = new ReceivedDeviceMessage();
			message.setDeviceId(deviceId);
			result.setErrorCode("-9");
			SdkManager.getInstance().dispatch(7, result,
					message);
			return;
		}

		DeviceOptRequest optRequest = new DeviceOptRequest(deviceId);
		optRequest.setAidStatus(aids, values);
		MessageDispatcher.getInstance().submit(optRequest);
	}

	/**
	 * 查询所有设备的模块版本信息
	 */
	public void queryAllDevicesModuleVersionInfo() {
		RequestFacade.postDevicesVersion();
	}

	/**
	 * 查询设备列表
	 */
	public void queryDeviceList() {
		RequestFacade.postDeviceList();
	}

	/**
	 * 查询设备模块版本信息
	 * 
	 * @param deviceId
	 *            设备唯一ID
	 */
	public void queryDeviceModuleVersionInfo(String deviceId) {
		RequestFacade.postFirmwareQuery(deviceId);
	}

	/**
	 * 查询设备的状态
	 * 
	 * @param deviceId
	 *            需要查询的设备唯一ID
	 */
	public void queryDeviceStatus(String deviceId) {
		MessageDispatcher.getInstance().submit(new DeviceQueryRequest(deviceId));
	}

	/**
	 * 查询子设备的状态
	 * 
	 * @param deviceId
	 *            需要查询的设备唯一ID
	 * @param subDevice
	 *            子设备ID
	 */
	public void queryDeviceStatus(String deviceId, String subDevice) {
		MessageDispatcher.getInstance().submit(new DeviceQueryRequest(deviceId, subDevice));
	}

	/**
	 * 查询设备用户信息
	 * 
	 * @param deviceId
	 *            需要查询设备的用户信息设备ID
	 */
	public void queryDeviceUsersInfo(String deviceId) {
		RequestFacade.postDeviceUsers(deviceId);
	}

	/**
	 * 查询离线消息
	 */
	public void queryOffLineMessages() {
		RequestFacade.postOfflineMessages();
	}

	/**
	 * 删除设备定时任务
	 * 
	 * @param timerTaskId
	 *            定时任务id
	 */
	public void removeDeviceTimerTask(String timerTaskId) {
		RequestFacade.postDeleteTimerTask(timerTaskId);
	}

	/**
	 * 删除监听sdk事件信息的监听器
	 * 
	 * @param listener
	 */
	public void removeSdkListener(RalvitraSDKListener listener) {
		if (listener != null) {
			mSdkListenerList.remove(listener);
		}
	}

	/**
	 * 调整设备显示的先后顺序
	 * 
	 * @param map
	 *            数据
	 */
	public void reorderDevice(final Map<String, Integer> map) {
		RequestFacade.postSortDevices(map);
	}

	/**
	 * 请求设备模块升级
	 * 
	 * @param info
	 */
	public void requestDeviceModuleUpgrade(ModuleVersionInfo info) {
		String errorCode = "0";
		Result result = new Result();
		if (info == null) {
			errorCode = "-9";
		} else if (info.getDeviceId() == null) {
			errorCode = "-9";
		} else if (info.getNewVersion() == null) {
			errorCode = "-10";
		} else {
			UpgradeRequest upgradeRequest = new UpgradeRequest(
					info.getDeviceId(), info.getType());
			MessageDispatcher.getInstance().submit(upgradeRequest);
			result.setSuccess(Result.SUCCESS);
		}

		result.setErrorCode(errorCode);
		SdkManager.getInstance().dispatch(43, result,
				info);
	}

	/**
	 * 重置用户密码
	 * 
	 * @param param
	 *            重置密码的参数
	 */
	public void resetUserPassword(ResetPasswordParam param) {
		RequestFacade.postResetPassword(param);
	}

	/**
	 * 恢复设备出厂设置
	 * 
	 * @param deviceId
	 *            设备标识
	 * @param name
	 *            备注名
	 * @param description
	 *            描述
	 */
	public void restoreDeviceFactorySettings(String deviceId, String name,
			String description) {
		RequestFacade.postResetDevice(deviceId, name, description);
	}

	/**
	 * 保存设备组
	 * 
	 * @param groupId
	 *            设备组类型
	 * @param deviceList
	 *            设备唯一ID
	 */
	public void saveDeviceGroup(int groupId, List<String> deviceList) {
		RequestFacade.postModifyGroupDevices(groupId, deviceList);
	}

	/**
	 * 发送验证码
	 * 
	 * @param userId
	 *            0预留字段
	 * @param receiver
	 *            用户id（电话号码或邮箱）
	 * @param type
	 *            验证码接收类型（邮箱或电话）
	 * @param valcodeType
	 *            验证码用于什么业务（注册or重置密码等）
	 */
	public void sendValcode(Integer userId, String receiver,
			RalvitraSDKConstant.ValcodeReceiveType type,
			RalvitraSDKConstant.ValcodeType valcodeType) {
		SentValcodeInfo info = new SentValcodeInfo();
		info.setPlatformId(userId);
		info.setReceiver(receiver);
		info.setValcodeReceiveType(type);
		info.setValcodeType(valcodeType);
		RequestFacade.postVerifyCode(info);
	}

	/**
	 * 设置Android应用上下文
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		mContext = context;
		SdkManager.getInstance().setContext(mContext);
	}

	/**
	 * 给设备配网，智能配网
	 * 
	 * @param ssid
	 *            设备需要连接的路由器的wifi名
	 * @param password
	 *            路由器的密码
	 * @param productCode
	 *            设备的产品二维码，（设备上二维码，或包装上二维码）
	 */
	public void setDeviceWiFi(String ssid, String password, String productCode) {
		SdkManager.getInstance().setDebugMode(true);

		if (mAddDeviceUtil != null) {
			mAddDeviceUtil.cancelAdd();
		}
		mAddDeviceUtil = new DeviceAdder(mContext, ssid, password, productCode);
		mAddDeviceUtil.startAdd();
	}

	/**
	 * 停止配网
	 */
	public void setDeviceWiFiCancle() {
		if (mAddDeviceUtil != null) {
			mAddDeviceUtil.cancelAdd();
			SdkManager.getInstance().setDebugMode(false);
		}
	}

	/**
	 * 设置log等级及实时log是否存储到本地文件
	 */
	public void setLog(RalvitraSDKConstant.LOG_LEVEL levelNo, boolean isSaveFile) {
		Log.setLogLevel(levelNo);
		Log.setLog2File(isSaveFile);
	}

	/**
	 * 设置存放log的文件
	 * 
	 * @param filePath
	 */
	public void setLogFile(String filePath) {
		Log.setLogFile(filePath);
	}

	/**
	 * 设置是否运行重连
	 * 
	 * @param nlsReconnect
	 *            nls服务器重连标志
	 * @param time
	 *            超过多少时间未连接上
	 */
	public void setReconnect(boolean nlsReconnect, int time) {
		LanConnectThread.getInstance().setAutoReconnect(nlsReconnect, time);
	}

	/**
	 * 添加监听sdk事件信息的监听器
	 * 
	 * @param listener
	 */
	public void setSdkListener(RalvitraSDKListener listener) {
		if ((listener != null) && !mSdkListenerList.contains(listener)) {
			mSdkListenerList.add(listener);
		}
	}

	/**
	 * 设置服务器地址
	 * 
	 * @param serverAddress
	 *            nls服务器地址，格式：ip:port
	 * @param pushAddress
	 *            服务器的服务地址url
	 */
	public void setServerAddress(String serverAddress, String pushAddress) {
		if (null != pushAddress) {
			SdkConstants.baseUrl = pushAddress;
			SdkConstants.v1Url = SdkConstants.baseUrl + "/v1.0";
			SdkConstants.v11Url = SdkConstants.baseUrl + "/v1.1";
			SdkConstants.v2Url = SdkConstants.baseUrl + "/v2.0";
		}

		if (null != serverAddress) {
			int i = serverAddress.indexOf(":");
			if (i != -1) {
				String ip = serverAddress.substring(0, i);
				if (null != ip) {
					SdkConstants.nlsHost = ip;
				}

				String port = serverAddress
						.substring(i + 1, serverAddress.length());
				if (null != port) {
					int tempPort = SdkConstants.tcpPort;
					try {
						tempPort = Integer.valueOf(port);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} finally {
						SdkConstants.tcpPort = tempPort;
					}
				}
			} else {
				SdkConstants.nlsHost = serverAddress;
			}
		}
	}

	/**
	 * 启动SDK
	 * 
	 * @param context
	 * @param productCatalogPath
	 *            SDK数据文件存放的父路径
	 * @return 启动SDK是否成功
	 */
	public boolean startSDK(Context context, String productCatalogPath) {

		mContext = context;
		if (mContext == null) {
			return false;
		}

		if (!mInstance.mIsSDKStarted) {
			SdkManager.getInstance().setContext(mContext);

			SdkManager.getInstance().setListeners(mSdkListenerList);
			if (!LanConnectThread.getInstance().isAlive()) {
				LanConnectThread.releaseInstance();
				LanConnectThread.getInstance().start();
			} else {
				LanConnectThread.getInstance().startRunning();
			}
			DeviceStore.getInstance().loadDevices();
			FileUtils2.initSdkDirectory();
			ErrorCodeManager.getInstance().init("10");

			if (productCatalogPath != null) {
				ProductCatalog.getInstance().init(productCatalogPath);
			}
			mInstance.mIsSDKStarted = true;
		}

		return true;
	}

	/**
	 * 开始搜索局域网中的设备
	 * 
	 * @param port
	 *            搜索设备的超时时间
	 * @param isSmartconfig
	 *            是否是配网
	 */
	public void startSearchLanDevices(int port, boolean isSmartconfig) {
		LanConnectThread.getInstance().setBroadcastEnabled(true);
		LanConnectThread.getInstance().setBroadcastInterval(port);
		SdkManager.getInstance().setAutoConnect(isSmartconfig);
	}

	/**
	 * 停止SDK
	 */
	public void stopSDK() {
		LanConnectThread.getInstance().logout();
		LanConnectThread.getInstance().stopRunning();
		mInstance.mIsSDKStarted = false;
	}

	/**
	 * 停止搜索局域网中的设备
	 */
	public void stopSearchLanDevices() {
		LanConnectThread.getInstance().setBroadcastEnabled(false);
	}

	/**
	 * 订阅所有设备消息
	 */
	public void subscribeAllDevicesMsg() {
		MessageDispatcher.getInstance().submit(new PasswordAuthRequest());
	}

	/**
	 * 解绑设备
	 * 
	 * @param deviceId
	 *            设备唯一ID
	 * @param unbindType
	 *            解绑类型 0表示 主机解绑后，其他的分享的用户被解绑
	 *            1表示主机解绑后，不影响其他用户被分享的设备，不必移除 2表示普通用户解绑 3表示网关解绑
	 * @param userId
	 *            分享设备的用户Id
	 */
	public void unbindDevice(String deviceId,
			RalvitraSDKConstant.UnbindType unbindType, String userId) {
		RequestFacade.postUnbind(deviceId, unbindType, userId);
	}

	/**
	 * 解绑设备
	 * 
	 * @param deviceId
	 *            设备唯一ID
	 * @param userId
	 *            分享设备的用户Id
	 */
	public void unbindDevice(String deviceId, String userId) {
		RequestFacade.postUnbind(deviceId, userId);
	}

	/**
	 * 退订所有设备消息
	 */
	public void unsubscribeAllDevicesMsg() {
		MessageDispatcher.getInstance()
				.submit(new PasswordAuthRetryRequest());
	}

	/**
	 * 上传本地图片文件
	 * 
	 * @param avatarImage
	 *            图片文件
	 */
	public void uploadUserAvatar(File avatarImage) {
		String name = null;
		Bitmap bitmap = null;
		if (avatarImage != null) {
			name = avatarImage.getName();
			bitmap = BitmapFactory.decodeFile(avatarImage.getPath());
		}
		RequestFacade.postAvatarUpload(name, bitmap);
	}

	/**
	 * 上传头像图片
	 * 
	 * @param name
	 *            该图片存放在服务器上的命名
	 * @param bitmap
	 *            用作头像的图片
	 */
	public void uploadUserAvatar(String name, Bitmap bitmap) {
		RequestFacade.postAvatarUpload(name, bitmap);
	}

	/**
	 * 用户登录
	 * 
	 * @param userId
	 *            用户名：用户账户id，电话号码或VIP的id，亦或是其他平台的id
	 * @param password
	 *            密码
	 * @param platfromId
	 *            平台标识
	 */
	public void userLogin(String userId, String password, Integer platfromId) {
		LanConnectThread.getInstance().login(userId,
				DataUtil.md5Hex(password, 32), platfromId);
	}

	/**
	 * 用户注销
	 */
	public void userLogout() {
		RequestFacade.postLogout();
		LanConnectThread.getInstance().logout();
		SdkManager.getInstance().resetUser();
		Result result = new Result();
		result.setSuccess(Result.SUCCESS);
		result.setErrorCode("0");
		SdkManager.getInstance().dispatch(18, result);
	}

	/**
	 * 用户注册
	 * 
	 * @param user
	 *            注册的用户
	 * @param verifiCode
	 *            验证码
	 * @param registerType
	 *            绑定类型
	 */
	public void userRegister(User user, String verifiCode,
			RalvitraSDKConstant.RegisterType registerType) {
		RequestFacade.postRegister(user, verifiCode, registerType);
	}
}
