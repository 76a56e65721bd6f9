/*
 * Holds one module or device upgrade notice for a device. initFromJson fills it from a JSON object
 * and getters read it back. Every field starts unset: type -1, strings null, time 0 and cancel
 * false. initFromJson overwrites only the fields whose keys are present, so calling it twice
 * merges the two objects.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleVersionInfo {
	private boolean mCancel;
	private long mTime;
	/**
	 * -1 makes getType report ERROR until an otaType key has been read.
	 */
	private int mOtaType = -1;
	private String mDeviceId;
	private String mVersion = null;
	private String mNewVersion = null;
	private String mInfo = null;
	
	public ModuleVersionInfo() {
		
	}
	
	public ModuleVersionInfo(String deviceId) {
		this.mDeviceId = deviceId;
	}
	
	public String getDeviceId() {
		return mDeviceId;
	}
	public String getNewVersion() {
		return mNewVersion;
	}
	/**
	 * Treats mTime as milliseconds since the epoch and formats it in the default time zone; if no
	 * ts was read, it formats zero, the epoch itself.
	 */
	public String getTimeStr() {
		Date date = new Date(mTime);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
	}
	public RalvitraSDKConstant.MODULE_UPGRADE_TYPE getType() {
		RalvitraSDKConstant.MODULE_UPGRADE_TYPE type;
		// 0 maps to MODULE and 1 to DEVICE; any other value, including the initial -1, maps to
		// ERROR.
		switch (mOtaType) {
		case 0: 
			type = RalvitraSDKConstant.MODULE_UPGRADE_TYPE.MODULE;
			break;
		case 1: 
			type = RalvitraSDKConstant.MODULE_UPGRADE_TYPE.DEVICE;
			break;
		default:
			type = RalvitraSDKConstant.MODULE_UPGRADE_TYPE.ERROR;
		}
		return type;
	}
	public String getVersion() {
		return mVersion;
	}
	public String getVersionInfo() {
		return mInfo;
	}
	public Long getVersionTime() {
		return mTime;
	}
	public void initFromJson(JSONObject data) throws JSONException {
		if (data != null) {
			// Only the first present key among from, did and sid sets the device id; for example,
			// with both did and sid present, sid is ignored.
			if (data.has("from")) {
				mDeviceId = data.optString("from");
			} else if (data.has("did")) {
				mDeviceId = data.optString("did");
			} else if (data.has("sid")) {
				mDeviceId = data.optString("sid");
			}
			
			if (data.has("otaType")) {
				this.mOtaType = data.optInt("otaType");
			}
			if (data.has("ver")) {
				this.mVersion = data.optString("ver");
			}
			if (data.has("newVer")) {
				this.mNewVersion = data.optString("newVer");
			}
			if (data.has("info")) {
				this.mInfo = data.optString("info");
			}
			if (data.has("ts")) {
				// Long.parseLong throws NumberFormatException on a non-numeric ts, and the fields
				// set above have already changed by then.
				this.mTime = Long.parseLong(data.getString("ts"));
			}
			if (data.has("cancel")) {
				// Only exactly 1 gives true; a cancel value that cannot be read as an int falls
				// back to 1 and so reads as cancellable.
				this.mCancel = data.optInt("cancel", 1) == 1 ? true : false;
			}
		}
	}
	public boolean isUpgradeCanCancel() {
		return this.mCancel;
	}
	
}
