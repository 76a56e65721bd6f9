/*
 * Carries one message from a device: its sender, the device id, whether it is a response and a
 * list of AidStatus entries. It is built through setters, and the status list stays null until
 * setAidStatusList is called.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

import java.util.List;

public class ReceivedDeviceMessage {
	
	RalvitraSDKConstant.DataSender mDataSender;
	private String mDeviceId;
	/**
	 * Defaults to true, so a message counts as a response unless setIsRespMsg(false) is called.
	 */
	private boolean mIsRespMsg = true; //区别是控制消息还是data消息
	private List<AidStatus> mDeviceAidStatusList = null;
	
	public List<AidStatus> getAidStatusList() {
		return mDeviceAidStatusList;
	}
	
	public RalvitraSDKConstant.DataSender getDataSender() {
		return mDataSender;
	}
	public String getDeviceId() {
		return mDeviceId;
	}
	public boolean isRespMsg() {
		return mIsRespMsg;
	}
	public void setAidStatusList(List<AidStatus> aidStatusList) {
		this.mDeviceAidStatusList = aidStatusList;
	}
	public void setDataSender(RalvitraSDKConstant.DataSender dataSender) {
		this.mDataSender = dataSender;
	}
	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}
	public void setIsRespMsg(boolean isRespMsg) {
		this.mIsRespMsg = isRespMsg;
	}
	
}
