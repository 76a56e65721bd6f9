/*
 * Result of unbinding a device: device id, user id and unbind type, all filled through setters.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

public class UnbindDeviceResult {
	/**
	 * Reads UNBIND until setUnbindType changes it.
	 */
	private RalvitraSDKConstant.UnbindType mType = RalvitraSDKConstant.UnbindType.UNBIND;
	private String mDeviceId;
	private String mUid;
	
	public String getDeviceId() {
		return mDeviceId;
	}
	public String getUid() {
		return mUid;
	}
	public RalvitraSDKConstant.UnbindType getUnbindType() {
		return mType;
	}
	public void setDeviceId(String did) {
		this.mDeviceId = did;
	}
	public void setUid(String uid) {
		this.mUid = uid;
	}
	public void setUnbindType(RalvitraSDKConstant.UnbindType type) {
		this.mType = type;
	}
}
