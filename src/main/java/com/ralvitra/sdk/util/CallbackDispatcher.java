/*
 * Turns an untyped Object... argument array into the typed arguments of one RalvitraSDKListener
 * callback, then invokes that callback on each listener in the list it is given, with one static
 * method per callback. Every method reads params by fixed position and tests each slot with
 * instanceof, leaving the local at its default when the slot is absent or holds another type, so
 * parsing never throws ClassCastException or ArrayIndexOutOfBoundsException. Dispatch is
 * synchronous on the caller's thread, in the list's iteration order, and no state is kept between
 * calls. Most methods expect a Result at index 0 and a payload at index 1; five take no Result.
 */
package com.ralvitra.sdk.util;

import android.graphics.drawable.Drawable;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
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

import java.util.List;

import org.json.JSONObject;

// Unpacks loosely typed callback arguments and forwards them to every registered listener.
public class CallbackDispatcher {
	/**
	 * Reads a Result from index 0 and a DevicesModuleVersionInfo from index 1. Each slot is tested
	 * on its own, so params of ("oops", info) still forward info, paired with a null result.
	 */
	public static void notifyQueryAllDevicesModuleVersion(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DevicesModuleVersionInfo devicesModuleVersionInfo = null;
		// The length test runs first and && short-circuits, so an empty params array skips the
		// read. The params array itself must not be null, though: its length is read with no null
		// check, and a null array throws NullPointerException here.
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		// instanceof is false for null, so a null element and a missing element both leave the
		// local null. Any subclass instance passes the test and is forwarded under the declared
		// type.
		if (1 < params.length && params[1] instanceof DevicesModuleVersionInfo) {
			devicesModuleVersionInfo = (DevicesModuleVersionInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			// There is no try/catch around the loop. An exception thrown by one listener
			// propagates out of this method and the listeners after it in the list are not called.
			// A null entry in the list throws NullPointerException at the call below.
			for (RalvitraSDKListener listener : listeners) {
				// Every listener receives the same two references, so if a listener mutates the
				// payload, the listeners called after it see the change.
				listener.onQueryAllDevicesModuleVersionInfo(result,devicesModuleVersionInfo);
			}
		}
	}

	/**
	 * Takes no Result: the ModuleVersionInfo must sit at index 0. A call laid out as (result,
	 * info) leaves info unread, because index 1 is never looked at.
	 */
	public static void notifyModuleUpdateMessage(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		ModuleVersionInfo moduleVersionInfo = null;
		if (0 < params.length && params[0] instanceof ModuleVersionInfo) {
			moduleVersionInfo = (ModuleVersionInfo) params[0];
		}

		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onReceiveModuleUpdateMessage(
						moduleVersionInfo);
			}
		}
	}

	/**
	 * Same single-slot layout as notifyModuleUpdateMessage, with a ModuleUpdateProgress at index
	 * 0. Every element after the first is ignored.
	 */
	public static void notifyModuleUpdateProgress(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		ModuleUpdateProgress moduleUpdateProgress = null;
		if (0 < params.length && params[0] instanceof ModuleUpdateProgress) {
			moduleUpdateProgress = (ModuleUpdateProgress) params[0];
		}

		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onReceiveModuleUpdateProgress(
						moduleUpdateProgress);
			}
		}
	}

	/**
	 * Index 1 may be any String. It is forwarded without being checked against known devices, so
	 * an empty or unknown id reaches listeners unchanged.
	 */
	public static void notifyDeviceNameModified(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		String deviceId = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		// No conversion from other types is attempted: an Integer such as 42 fails this test and
		// listeners get a null id, not "42".
		if (1 < params.length && params[1] instanceof String) {
			deviceId = (String) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onModifyDeviceName(result, deviceId);
			}
		}
	}

	/**
	 * Only index 0 is read, so a call such as (result, extra) ignores extra. A call with no params
	 * still notifies every listener, passing null.
	 */
	public static void notifyUserPasswordReset(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}

		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onResetUserPassword(result);
			}
		}
	}

	/**
	 * Differs from notifyAppLatestVersion, which forwards only the Result: this method also passes
	 * an AppLatestVersionInfo taken from index 1.
	 */
	public static void notifyAppLatestVersionInfo(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		AppLatestVersionInfo appLatestVersionInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof AppLatestVersionInfo) {
			appLatestVersionInfo = (AppLatestVersionInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetAppLatestVersionInfo(result,appLatestVersionInfo);
			}
		}
	}

	/**
	 * Worked case: params holding just one Result has length 1. The second guard then fails at 1 <
	 * 1, and each listener gets (result, null).
	 */
	public static void notifyDeviceGuideInfo(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceGuideInfo deviceGuideInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof DeviceGuideInfo) {
			deviceGuideInfo = (DeviceGuideInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetDeviceGuideInfo(result,deviceGuideInfo);
			}
		}
	}

	/**
	 * Reads the Result from slot 0 and the DeviceGuidePicture from slot 1. Listeners are called
	 * even when both arrive as null, so they must handle a null result.
	 */
	public static void notifyDeviceGuidePicture(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceGuidePicture deviceGuidePicture = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof DeviceGuidePicture) {
			deviceGuidePicture = (DeviceGuidePicture) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetDeviceGuidePicture(result,deviceGuidePicture);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a DeviceShareCode from index 1. Whatever fails its
	 * instanceof test is dropped with no log or error, and listeners see null in its place.
	 */
	public static void notifyDeviceShareCode(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceShareCode deviceShareCode = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof DeviceShareCode) {
			deviceShareCode = (DeviceShareCode) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetDeviceShareCode(result,deviceShareCode);
			}
		}
	}

	/**
	 * Index 1 must be a RalvitraSDKConstant.FeedbackType value. Its name as a String, or an
	 * ordinal, becomes null.
	 */
	public static void notifyFeedbackCommitted(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		RalvitraSDKConstant.FeedbackType feedbackType = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof RalvitraSDKConstant.FeedbackType) {
			feedbackType = (RalvitraSDKConstant.FeedbackType) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onCommitFeedback(result, feedbackType);
			}
		}
	}

	/**
	 * Reads a Result and an AppStartPageInfo in slots 0 and 1. Anything from index 2 onward is not
	 * read.
	 */
	public static void notifyAppStartPage(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		AppStartPageInfo appStartPageInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof AppStartPageInfo) {
			appStartPageInfo = (AppStartPageInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetAppStartPage(result,appStartPageInfo);
			}
		}
	}

	/**
	 * Reads a Result and an OfficialMessageDetail by position. The detail object is passed by
	 * reference, shared by all listeners.
	 */
	public static void notifyOfficialMessageDetail(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		OfficialMessageDetail officialMessageDetail = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof OfficialMessageDetail) {
			officialMessageDetail = (OfficialMessageDetail) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetOfficialMessageDetail(result,officialMessageDetail);
			}
		}
	}

	/**
	 * The only method here whose payload has a non-null default. See the initializer below.
	 */
	public static void notifyOfficialMessageSubscribed(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		// Starts at true rather than null. When index 1 is missing, null or not a Boolean,
		// listeners receive true; for example, params of (result) lead to
		// onOfficialMessageSubscribe(result, true). The forwarded flag is therefore never null.
		Boolean isSubscribed = true;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		// Only an explicit Boolean.FALSE (or a false Boolean) at index 1 delivers false to
		// listeners.
		if (1 < params.length && params[1] instanceof Boolean) {
			isSubscribed = (Boolean) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onOfficialMessageSubscribe(result, isSubscribed);
			}
		}
	}

	/**
	 * Reads a ModuleVersionInfo like notifyModuleUpdateMessage does. Here, however, it comes from
	 * index 1 behind a Result, while that method reads it from index 0, so callers must use the
	 * layout that matches the method.
	 */
	public static void notifyDeviceModuleVersionQueried(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		ModuleVersionInfo moduleVersionInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof ModuleVersionInfo) {
			moduleVersionInfo = (ModuleVersionInfo) params[1]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onQueryDeviceModuleVersion(result,moduleVersionInfo);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a DeviceHistoryData from index 1. The data object is
	 * forwarded as received, with no filtering or copying.
	 */
	public static void notifyDeviceHistoryDataQueried(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceHistoryData deviceHistoryData = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof DeviceHistoryData) {
			deviceHistoryData = (DeviceHistoryData) params[1]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onQueryDeviceHistoryData(result, deviceHistoryData);
			}
		}
	}

	/**
	 * Result-only callback. Any element beyond index 0 is ignored, and an empty params array still
	 * notifies every listener with null.
	 */
	public static void notifyDeviceReordered(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onReorderDevice(result);
			}
		}
	}

	/**
	 * The JSONObject is handed over unparsed; no keys are read here. Its content is whatever the
	 * caller built, and all listeners share the one instance, so a listener that calls put or
	 * remove on it changes what later listeners read.
	 */
	public static void notifyWeatherInfo(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		JSONObject weatherInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof JSONObject) {
			weatherInfo = (JSONObject) params[1]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetWeatherInfo(result, weatherInfo);
			}
		}
	}

	/**
	 * Same (Result, ModuleVersionInfo) layout as notifyDeviceModuleVersionQueried, but the object
	 * is routed to onRequestDeviceModuleUpgrade instead.
	 */
	public static void notifyDeviceModuleUpgradeRequested(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		ModuleVersionInfo moduleVersionInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof ModuleVersionInfo) {
			moduleVersionInfo = (ModuleVersionInfo) params[1]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onRequestDeviceModuleUpgrade(result, moduleVersionInfo);
			}
		}
	}

	/**
	 * Forwards only a Result; no image reaches listeners through this callback. The Drawable form
	 * is handled by notifyUserAvatar.
	 */
	public static void notifyUserAvatarUploaded(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onUploadUserAvatar(result);
			}
		}
	}

	/**
	 * Result-only: listeners learn the outcome, but no telephone value passes through this method.
	 */
	public static void notifyUserTelephoneChanged(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onChangeUserTelephone(result);
			}
		}
	}

	/**
	 * Result-only, like notifyUserTelephoneChanged; no email value is read from params.
	 */
	public static void notifyUserEmailChanged(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onChangeUserEmail(result);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a String from index 1. The String goes to
	 * onRestoreDeviceFactorySettings unchanged, and a non-String at index 1 arrives as null.
	 */
	public static void notifyDeviceFactorySettingsRestored(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		String deviceId = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof String) {
			deviceId = (String) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onRestoreDeviceFactorySettings(result, deviceId);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and an AlarmMsgInfo from index 1. The locals are filled
	 * independently, so a valid AlarmMsgInfo still arrives when index 0 is not a Result.
	 */
	public static void notifyAlarmMsgReceived(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		AlarmMsgInfo info = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof AlarmMsgInfo) {
			info  = (AlarmMsgInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onReceiveAlarmMsg(result, info);
			}
		}
	}

	/**
	 * Reads a Result and a DeviceFaultInfo by position. A missing payload reaches
	 * onReceiveDeviceFaults as null rather than suppressing the call.
	 */
	public static void notifyDeviceFaultsReceived(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceFaultInfo info = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof DeviceFaultInfo) {
			info  = (DeviceFaultInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onReceiveDeviceFaults(result, info);
			}
		}
	}

	/**
	 * One Drawable instance reaches every listener. A Drawable keeps mutable state, so if a
	 * listener changes it, for example with setBounds, the listeners after it see the changed
	 * object.
	 */
	public static void notifyUserAvatar(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		Drawable userAvatar = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		if (1 < params.length && params[1] instanceof Drawable) {
			userAvatar = (Drawable) params[1]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetUserAvatar(result, userAvatar);
			}
		}
	}

	/**
	 * Result-only counterpart of notifyAppLatestVersionInfo. Any version object placed after the
	 * Result is ignored.
	 */
	public static void notifyAppLatestVersion(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetAppLatestVersion(result);
			}
		}
	}

	/**
	 * Index 1 is the String handed to onUserLogin as jsessionid. Any String, including an empty
	 * one, is forwarded unchanged; anything else becomes null.
	 */
	public static void notifyUserLogin(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		String jsessionid = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof String) {
			jsessionid = (String) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onUserLogin(result, jsessionid);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a device id String from index 1. As in the other
	 * String-payload methods, no trimming or validation is applied.
	 */
	public static void notifyDeviceAdded(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		String deviceId = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof String) {
			deviceId = (String) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onAddDevice(result, deviceId);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a DeviceAidStatisticData from index 1, both delivered to
	 * onGetDeviceAidStatisticData.
	 */
	public static void notifyDeviceAidStatisticData(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceAidStatisticData deviceAidStatisticData = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof DeviceAidStatisticData) {
			deviceAidStatisticData = (DeviceAidStatisticData) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetDeviceAidStatisticData(result, deviceAidStatisticData);
			}
		}
	}

	/**
	 * The payload slot is tested against AddDeviceTimerTaskResult, not DeviceTimerTask. The caller
	 * must pass the object of that declared type at index 1.
	 */
	public static void notifyDeviceTimerTaskAdded(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		AddDeviceTimerTaskResult taskResult = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof AddDeviceTimerTaskResult) {
			taskResult = (AddDeviceTimerTaskResult) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onAddDeviceTimerTask(result, taskResult);
			}
		}
	}

	/**
	 * Index 1 is a String forwarded as taskId to onModifyDeviceTimerTask. A null or non-String
	 * value there reaches listeners as null.
	 */
	public static void notifyDeviceTimerTaskModified(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		String taskId = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof String) {
			taskId = (String) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onModifyDeviceTimerTask(result, taskId);
			}
		}
	}

	/**
	 * Reads a Result and the DeviceTimerTasks collection object by position. The object is passed
	 * along as is.
	 */
	public static void notifyDeviceTimerTaskList(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceTimerTasks deviceTimerTasks = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof DeviceTimerTasks) {
			deviceTimerTasks = (DeviceTimerTasks) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetDeviceTimerTaskList(result, deviceTimerTasks);
			}
		}
	}

	/**
	 * Takes a single DeviceTimerTask at index 1, while notifyDeviceTimerTaskList takes the
	 * DeviceTimerTasks container.
	 */
	public static void notifyDeviceTimerTaskDetail(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceTimerTask deviceTimerTask = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof DeviceTimerTask) {
			deviceTimerTask = (DeviceTimerTask) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetDeviceTimerTaskDetail(result, deviceTimerTask);
			}
		}
	}

	/**
	 * The String at index 1 becomes the second argument of onRemoveDeviceTimerTask. No other slot
	 * beyond index 1 is read.
	 */
	public static void notifyDeviceTimerTaskRemoved(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		String deviceId = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof String) {
			deviceId = (String) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onRemoveDeviceTimerTask(result, deviceId);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a User from index 1. notifyUserInfo uses the same layout, so
	 * the two differ only in which listener method is invoked.
	 */
	public static void notifyUserRegistered(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		User userInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof User) {
			userInfo  = (User) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onRegisterUser(result, userInfo);
			}
		}
	}

	/**
	 * The String at index 1 is forwarded as userName. Listeners receive it next to the Result that
	 * carries the outcome of the check.
	 */
	public static void notifyUserRegistrationChecked(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		String userName = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof String) {
			userName = (String) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onCheckUserIsRegistered(result, userName);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a SentValcodeInfo from index 1, forwarded together to
	 * onSendValcode.
	 */
	public static void notifyValcodeSent(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		SentValcodeInfo sentValcodeInfo= null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof SentValcodeInfo) {
			sentValcodeInfo = (SentValcodeInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onSendValcode(result, sentValcodeInfo);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a DeviceListInfo from index 1. A missing list object arrives
	 * as null, not as an empty instance.
	 */
	public static void notifyDeviceListQueried(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceListInfo deviceListInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof DeviceListInfo) {
			deviceListInfo = (DeviceListInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onQueryDeviceList(result, deviceListInfo);
			}
		}
	}

	/**
	 * Reads a Result and a DeviceStatus by position. When the status cannot be read from index 1,
	 * onQueryDeviceStatus gets null.
	 */
	public static void notifyDeviceStatusQueried(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceStatus deviceStatus = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof DeviceStatus) {
			deviceStatus = (DeviceStatus) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onQueryDeviceStatus(result, deviceStatus);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a DeviceAttributeInfo from index 1, delivered to
	 * onGetDeviceAttribute.
	 */
	public static void notifyDeviceAttribute(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		DeviceAttributeInfo deviceAttributeInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof DeviceAttributeInfo) {
			deviceAttributeInfo = (DeviceAttributeInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetDeviceAttribute(result, deviceAttributeInfo);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a ReceivedDeviceMessage from index 1. The message is
	 * delivered to onReceiveDeviceMessage as one shared instance.
	 */
	public static void notifyDeviceMessageReceived(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		ReceivedDeviceMessage deviceMessage = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof ReceivedDeviceMessage) {
			deviceMessage = (ReceivedDeviceMessage) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onReceiveDeviceMessage(result, deviceMessage);
			}
		}
	}

	/**
	 * Same (Result, User) layout as notifyUserRegistered, routed to onGetUserInfo.
	 */
	public static void notifyUserInfo(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		User userInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof User) {
			userInfo = (User) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onGetUserInfo(result, userInfo);
			}
		}
	}

	/**
	 * Result-only; no edited user data passes through this callback.
	 */
	public static void notifyUserInfoEdited(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onEditUserInfo(result);
			}
		}
	}

	/**
	 * Result-only; nothing other than index 0 is read.
	 */
	public static void notifyUserPasswordModified(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onModifyUserPassword(result);
			}
		}
	}

	/**
	 * Reads a SearchedLanDevice from index 1, behind a Result. notifyLanDeviceSearched reads the
	 * same type from index 0 with no Result, so callers must not mix the two layouts.
	 */
	public static void notifyDeviceWiFiSet(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		SearchedLanDevice searchedLanDevice = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof SearchedLanDevice) {
			searchedLanDevice = (SearchedLanDevice) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onSetDeviceWiFi(result, searchedLanDevice);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a device id String from index 1, forwarded to onBindDevice.
	 */
	public static void notifyDeviceBound(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		String deviceId = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof String) {
			deviceId = (String) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onBindDevice(result, deviceId);
			}
		}
	}

	/**
	 * Reads a generic Result from index 0 and an UnbindDeviceResult from index 1. The two are
	 * tested separately and passed as distinct arguments.
	 */
	public static void notifyDeviceUnbound(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result = null;
		UnbindDeviceResult unbindDeviceResult = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof UnbindDeviceResult) {
			unbindDeviceResult = (UnbindDeviceResult) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onUnbindDevice(result, unbindDeviceResult);
			}
		}
	}

	/**
	 * Takes no Result: the SearchedLanDevice must be at index 0. A call laid out as (result,
	 * device) leaves device unread, because index 1 is never read here.
	 */
	public static void notifyLanDeviceSearched(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		SearchedLanDevice searchedLanDevice= null;
		if (0 < params.length && params[0] instanceof SearchedLanDevice) {
			searchedLanDevice = (SearchedLanDevice) params[0]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onSearchLanDevice(searchedLanDevice);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a device id String from index 1, forwarded to
	 * onConnectLanDevice.
	 */
	public static void notifyLanDeviceConnected(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result= null;
		String deviceId= null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof String) {
			deviceId = (String) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onConnectLanDevice(result, deviceId);
			}
		}
	}

	/**
	 * Expects (String deviceId, RalvitraSDKConstant.DeviceOnOffline), with no Result in front. If
	 * a Result is put at index 0, deviceId stays null and the state shifts out of its slot.
	 */
	public static void notifyDeviceOnOffline(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		String deviceId = null;
		RalvitraSDKConstant.DeviceOnOffline deviceOnOffline = null;
		if (0 < params.length && params[0] instanceof String) {
			deviceId = (String) params[0]; 
		}
		if (1 < params.length && params[1] instanceof RalvitraSDKConstant.DeviceOnOffline) {
			deviceOnOffline = (RalvitraSDKConstant.DeviceOnOffline) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onDeviceOnOffline(deviceId, deviceOnOffline);
			}
		}
	}

	/**
	 * Expects a single RalvitraSDKConstant.ServerConnStatus at index 0, with no Result. Anything
	 * else there reaches listeners as null.
	 */
	public static void notifyServerConnectStatusChanged(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		RalvitraSDKConstant.ServerConnStatus serverConnStatus = null;
		if (0 < params.length && params[0] instanceof RalvitraSDKConstant.ServerConnStatus) {
			serverConnStatus = (RalvitraSDKConstant.ServerConnStatus) params[0]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onServerConnectStatusChanged(serverConnStatus);
			}
		}
	}

	/**
	 * Result-only; an empty params array still notifies every listener with null.
	 */
	public static void notifyUserLoginOut(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result= null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onUserLoginOut(result);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a Category from index 1, delivered together to
	 * onDownloadProductCatalogInfo.
	 */
	public static void notifyProductCatalogInfoDownloaded(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result= null;
		Category category = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof Category) {
			category = (Category) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onDownloadProductCatalogInfo(result, category);
			}
		}
	}

	/**
	 * Result-only. Any message data after index 0 is not read and does not reach
	 * onQueryOfflineMessages.
	 */
	public static void notifyOfflineMessagesQueried(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result= null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onQueryOfflineMessages(result);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a DeviceUsersInfo from index 1, forwarded to
	 * onQueryDeviceUsersInfo.
	 */
	public static void notifyDeviceUsersInfoQueried(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result= null;
		DeviceUsersInfo deviceUsersInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof DeviceUsersInfo) {
			deviceUsersInfo = (DeviceUsersInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onQueryDeviceUsersInfo(result, deviceUsersInfo);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a DevicePermissionChangedNotification from index 1. Both go
	 * to onDevicePermissionChangedNotify.
	 */
	public static void notifyDevicePermissionChanged(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result= null;
		DevicePermissionChangedNotification notification = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof DevicePermissionChangedNotification) {
			notification = (DevicePermissionChangedNotification) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onDevicePermissionChangedNotify(result, notification);
			}
		}
	}

	/**
	 * Result-only; no host or device id is read from params.
	 */
	public static void notifyDeviceHostTransferred(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result= null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onTransferDeviceHost(result);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and an OfficialMessageSummary from index 1. The full detail form
	 * goes through notifyOfficialMessageDetail instead.
	 */
	public static void notifyOfficialMessageReceived(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result= null;
		OfficialMessageSummary officialMessageSummary = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof OfficialMessageSummary) {
			officialMessageSummary = (OfficialMessageSummary) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onReceiveOfficialMessage(result, officialMessageSummary);
			}
		}
	}

	/**
	 * Reads a Result from index 0 and a DeviceGroupOperateInfo from index 1, delivered to
	 * onDeviceGroupOperate.
	 */
	public static void notifyDeviceGroupOperated(List<RalvitraSDKListener> listeners, Object... params) {
		// Parameter parse
		Result result= null;
		DeviceGroupOperateInfo deviceGroupOperateInfo = null;
		if (0 < params.length && params[0] instanceof Result) {
			result = (Result) params[0]; 
		}
		if (1 < params.length && params[1] instanceof DeviceGroupOperateInfo) {
			deviceGroupOperateInfo = (DeviceGroupOperateInfo) params[1];
		}
		// Notify event
		if (null != listeners) {
			for (RalvitraSDKListener listener : listeners) {
				listener.onDeviceGroupOperate(result, deviceGroupOperateInfo);
			}
		}
	}
}
