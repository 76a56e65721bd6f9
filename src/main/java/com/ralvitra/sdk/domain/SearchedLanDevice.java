/*
 * Describes a device found on the local network: address and port, id, model, PIN, timestamp,
 * control model, protocol and work status. It is filled through setters, and setDevicePin stores
 * the PIN together with a timestamp and can store the PIN encrypted as hex.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.util.DataUtil;

public class SearchedLanDevice {
	private String mIp;
	/**
	 * Defaults to 7681, and since there is no setter, every instance keeps 7681.
	 */
	private int mPort = 7681;
	private String mDid;
	private String mPin;
	private String mModel;
	private String mTimeStamp;
	private RalvitraSDKConstant.DEVICE_CONTROL_MODEL mControlModel;
	private RalvitraSDKConstant.DEVICE_SUPPORT_PROTOCOL mProtocol;
	/**
	 * Reads CANNOT_GET until setCurrentStatus is called.
	 */
	private RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS mCurrentStatus = RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.CANNOT_GET;
	
	public RalvitraSDKConstant.DEVICE_CONTROL_MODEL getControlModel() {
		return mControlModel;
	}
	public RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS getCurrentStatus() {
		return mCurrentStatus;
	}
	public String getDeviceId() {
		return mDid;
	}
	public String getDeviceModel() {
		return mModel;
	}
	public String getDevicePin() {
		return mPin;
	}
	public String getIp() {
		return mIp;
	}
	public int getPort() {
		return mPort;
	}
	public RalvitraSDKConstant.DEVICE_SUPPORT_PROTOCOL getSupportProtocol() {
		return mProtocol;
	}
	public String getTimeStamp() {
		return mTimeStamp;
	}
	public void setControlModel(RalvitraSDKConstant.DEVICE_CONTROL_MODEL model) {
		this.mControlModel = model;
	}
	public void setCurrentStatus(RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS status) {
		this.mCurrentStatus = status;
	}
	public void setDeviceId(String did) {
		this.mDid = did;
	}
	public void setDeviceModel(String model) {
		this.mModel = model;
	}
	public void setDevicePin(String pin, String timeStamp, boolean isEncodeNeeded) {
		if(isEncodeNeeded) {
			// Passes the timestamp's bytes in the platform default charset as the first argument
			// of encryptToHex, with the PIN as the second; timeStamp must be non-null here or
			// getBytes throws.
			this.mPin = DataUtil.encryptToHex(timeStamp.getBytes(), pin);
		} else {
			this.mPin = pin;
		}
		
		// The timestamp is stored in both branches, so getTimeStamp returns the value that went
		// with the stored PIN.
		this.mTimeStamp = timeStamp;
	}
	public void setIp(String ip) {
		this.mIp = ip;
	}
	public void setSupportProtocol(RalvitraSDKConstant.DEVICE_SUPPORT_PROTOCOL protocol) {
		this.mProtocol = protocol;
	}
	
}
