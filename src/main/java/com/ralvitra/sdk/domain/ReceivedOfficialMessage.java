/*
 * Carries one official message as received: sender, device id, level, timestamp and an AidStatus
 * list, all set through setters. Level and timestamp are kept as strings and are never parsed
 * here.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

import java.util.List;

public class ReceivedOfficialMessage {
	
	RalvitraSDKConstant.DataSender mDataSender;
	private String mDeviceId;
	/**
	 * Reads as "0" until setLevel is called; setLevel(null) stores null rather than restoring this
	 * default.
	 */
	private String level = "0";
	private String mTimestamp;
	/**
	 * Null until set, so readers must check it before iterating.
	 */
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
	
	public String getLevel() {
        return level;
    }
    public String getTimestamp() {
		return mTimestamp;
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
	
	public void setLevel(String level) {
        this.level = level;
    }
    public void setTimestamp(String timestamp) {
		this.mTimestamp = timestamp;
	}
}
