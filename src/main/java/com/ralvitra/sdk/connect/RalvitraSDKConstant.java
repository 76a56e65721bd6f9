/*
 * Constants and enums used across the SDK's public interface: device-kind strings, control modes,
 * log levels, unbind, feedback, upgrade and timer-task types, and account-related types. Most
 * enums are identified only by name and ordinal. A few carry an explicit int or string through a
 * getter. RegisterType, ValcodeReceiveType and UserIsRegisteredType instead override toString to
 * return a lower-case string, and RalvitraSDK.checkUserIsRegistered posts that string directly.
 */
package com.ralvitra.sdk.connect;

public class RalvitraSDKConstant {

	public static final String NO_SCAN_CODE = "noScan";
	
	/** 普通设备 */
	public static final String DEVICE_NORMAL = "0";
	/** 网关设备 */
	public static final String DEVICE_GATEWAY = "1";

	/**
	 * 设备控制方式
	 * SUPPORT_LAN是局域网和广域网都可以控制
	 * NOT_SUPPORT_LAN是只通过广域网控制
	 * NOT_AUTHORIZED是没有权限控制设备
	 */
	public static enum DEVICE_CONTROL_MODEL{
		SUPPORT_LAN,
		NOT_SUPPORT_LAN,
		NOT_AUTHORIZED
	};
	
	/** 设备目前工作的状态 */
	public static enum DEVICE_CURRENT_WORK_STATUS{
		/** 目前无法获取设备状态 */
		CANNOT_GET,
		/** 设备正在设置WiFi */
		SETTING_WIFI,
		/** 设备已经连接到WiFi */
		WORK_CONNECTED,
		/** 设备还未连接到WiFi */
		WORK_NOT_CONNECTED
	}
	
	/**
	 * 模块升级类型。
	 */
	public static enum MODULE_UPGRADE_TYPE
	{
		/** 模块升级。*/
		MODULE,
		/** 设备升级。*/
		DEVICE,
		/** 错误升级类型。*/
		ERROR
	}
	
	/**
	 * 设备支持的协议类型。
	 *
	 */
	public static enum DEVICE_SUPPORT_PROTOCOL
	{
		/** 设备支持json协议。 */
		JSON,
		/** 设备支持二进制协议。 */
		BINARY
	}
	
	/**
	 *	模块升级推送类型
	 */
	public static enum MODULE_UPGRADE_PUSH_TYPE {
		/** 服务器推送升级包。 */
		SERVER_POST,
		/** 服务器推送检查消息，客户端自己下载升级。 */
		CLIENT_CHECK
	};

	/**
	 * 配置log日志显示的等级
	 */
	public static enum LOG_LEVEL{
		/** 没有log输出 */
		LOG_LEVEL_NO,
		/** 只输出错误信息 */
		LOG_LEVEL_ERROR,
		/** 输出警告及以上信息 */
		LOG_LEVEL_WARNING,
		/** 输出全部信息 */
		LOG_LEVEL_ALL,
	}
	
	/** 开发环境 */
	public static enum DevelopServer {
		/** 正式服务器 */
		RALVITRA_SERVER,
		/** 开发测试服务器 */
		RALVITRA_TEST_SERVER
	};
	/**
	 * 解绑的类型
	 *
	 */
	public static enum UnbindType {
		/**
		 * 主机设备被解绑，设备所有用户都被解绑
		 */
		HOST_UNBIND,
		/**
		 * 主机设备被解绑，不影响其他用户被分享的设备
		 */
		HOST_UNBIND_CLIENT,
		
		/** 普通用户解绑 */
		UNBIND,
		
		/** 网关解绑 */
		GATE_WAY_UNBIND,
	};
	
	/** 反馈的类型 */
	public static enum FeedbackType{
		/** app反馈 */
		APP,
		/** 设备反馈 */
		DEVICE
	};
	
	/** 模块软件升级状态定义 */
	public static enum ModuleUpdateStatus {
		/**
		 * Download states come before upgrade states, and each phase runs start, in progress, then
		 * success or fail.
		 */
		START_DOWNLOAD,
		DOWNLOADING,
		DOWNLOAD_SUCCESS,
		DOWNLOAD_FAIL,
		START_UPGRADE,
		UPGRADING,
		UPGRADE_SUCCESS,
		UPGRADE_FAIL
	};
	
	/** 软件升级的类型 */
	public static enum ModuleUpdateType{
		OPTIONAL,
		MANDATORY,
	};
	
	public static enum DeviceGroupOptType{
		ADD,
		MODIFY,
		SAVE,
		DELETE
	};
	
	/** 通知消息类型 */
	public static enum NotifyMessageType{
		/** 用户被分享新设备绑定消息 */
		BIND,
		/** 用户被分享设备解绑消息 */
		UNBIND,
		/** 设备主机被转移消息 */
		TRANSFER,
		/** 设备被恢复出厂设置 */
		RESET
	};
	
	/** 设备配网的方式 */
	public static enum SetDeviceWiFiType{
		SET_WIFI_SMART
	};
	
	/** 下载文件的类型 */
	public static enum FileDownloadType{
		/** md5 */
		MD5_REQ_CODE(1),
		/** md5数据 */
		MD5S_REQ_CODE(2),
		/** 升级文件 */
		FILE_REQ_CODE(3),
		/** 下载进度 */
		ON_PROGRESS(4);
		
		/**
		 * The request code is set explicitly, 1 to 4 in declaration order, so it differs from the
		 * ordinal: MD5_REQ_CODE has ordinal 0 but getValue() returns 1.
		 */
		private int mValue;
		
		FileDownloadType(int value) {
			mValue = value;
		}
		
		public int getValue(){
			return mValue;
		}
	};
	
	/**
	 * 设备定时任务类型
	 */
	public static enum DeviceTimeTaskType{
		/** 
		 * 定时任务是一次性的
		 */
		ONCE(2),
		/**
		 * 定时任务是按周期重发的，按天、周、月、年
		 */
		PERIOD(1);
		
		/**
		 * The code runs opposite to declaration order, with ONCE mapped to 2 and PERIOD to 1. Use
		 * getType() rather than ordinal() when the numeric task type is needed.
		 */
		private int mType;
		
		DeviceTimeTaskType(int type){
			mType = type;
		}
		public int getType(){
			return mType;
		}
	};
	
	/** 设备定时任务动作类型 */
	public enum DeviceTimeTaskActionType{
		OPT
	}
	
	/**
	 * 设备统计数据周期类型
	 */
	public enum DeviceAidStatisticPeriodType{
		/** 年、月、周、天 */
		YEAR("year"),MONTH("month"),WEEK("week"),DAY("day");
		
		/**
		 * Each constant keeps its lower-case period name, so MONTH.getType() returns "month"
		 * rather than the constant name.
		 */
		private String mType;
		DeviceAidStatisticPeriodType(String type){
			mType = type;
		}
		public String getType(){
			return mType;
		}
	}
	
	/**
	 * 设备统计数据类型
	 */
	public enum DeviceAidStatisticAlgType{
		SUM("sum");
		
		/**
		 * SUM is the only algorithm type, and getType() returns "sum".
		 */
		private String mType;
		DeviceAidStatisticAlgType(String type){
			mType = type;
		}
		public String getType(){
			return mType;
		}
	}
	
	public static enum DataSender{
		/** 由服务器发送的 */
		SERVER,
		/** 由设备发送的 */
		DEVICE
	};
	
	public static enum ServerConnStatus{
		/** 服务器正在重连 */
		RECONNECTING,
		/** 服务器连接超时 */
		CONNECT_TIMEOUT,
		/** 服务器连接断开 */
		CONNECT_BREAK,
		/** 服务器踢除该用户 */
		LOGOUT_KICKOFF,
		/** 网络异常 */
		NETWORK_UNAVAILABLE,
		/** 网络恢复 */
		NETWORK_RECOVERY
	};
	
	public static enum DeviceOnOffline{
		/** 设备在线-广域网在线 */
		DEVICE_WAN_ONLINE,
		/** 设备离线-广域网离线 */
		DEVICE_WAN_OFFLINE,
		/** LAN ONLINE */
		DEVICE_LAN_ONLINE,
		/** LAN OFFLINE */
		DEVICE_LAN_OFFLINE
	};
	
	public static enum RegisterType{
		TELEPHONE("telephone"),EMAIL("email");
		
		private String mValue;
		
		private RegisterType(String value){
			mValue = value;
		}
		/**
		 * Returns the stored value instead of the constant name, so TELEPHONE.toString() gives
		 * "telephone", not "TELEPHONE". Any code that sends toString() therefore depends on this
		 * override.
		 */
		@Override
		public String toString(){
			return mValue;
		}
	};
	
	public static enum ValcodeReceiveType{
		TELEPHONE("telephone"),EMAIL("email");
		
		private String mValue;
		
		private ValcodeReceiveType(String value){
			mValue = value;
		}
		/**
		 * Works the same way as RegisterType: EMAIL.toString() returns "email".
		 */
		@Override
		public String toString(){
			return mValue;
		}
	};
	
	/**
	 * Unlike its neighbours, this enum carries no explicit value, so its constants are identified
	 * only by name and ordinal. Inserting a constant shifts the ordinals of all later ones.
	 */
	public static enum ValcodeType{
		/** 未定义 */
		SMS_TYPE_UNDEFINED,
		/** 注册 */
		SMS_TYPE_REGISTER,
		/** 重置密码 */
		SMS_TYPE_RESET_PW,
		/** 更换邮箱 */
		SMS_TYPE_CHANGE_EMAIL,
		/** 更换电话 */
		SMS_TYPE_CHANGE_PHONE,
	};
	
	/**
	 * EMAIL is declared first here, the reverse of RegisterType, so the same name has a different
	 * ordinal in the two enums.
	 */
	public static enum UserIsRegisteredType{
		EMAIL("email"),TELEPHONE("telephone");
		
		private String mValue;
		
		private UserIsRegisteredType(String value){
			mValue = value;
		}
		/**
		 * RalvitraSDK.checkUserIsRegistered posts this string, for example "email". When its type
		 * argument is null, it falls back to TELEPHONE and posts "telephone".
		 */
		@Override
		public String toString(){
			return mValue;
		}
	};
	
}
