/*
 * Describes a request to send a validation code: platform id, receiver, receive type and code
 * type, all filled through setters.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

public class SentValcodeInfo {
	/**
	 * Starts at 1 and changes only through a non-null setPlatformId call.
	 */
	private int mPlatformId = 1;
	private String mReceiver;
	RalvitraSDKConstant.ValcodeReceiveType mReceiveType;
	RalvitraSDKConstant.ValcodeType mType;
	
	public int getPlatformId() {
		return mPlatformId;
	}
	public String getReceiver() {
		return mReceiver;
	}
	public RalvitraSDKConstant.ValcodeReceiveType getValcodeReceiveType() {
		return mReceiveType;
	}
	public RalvitraSDKConstant.ValcodeType getValcodeType() {
		return mType;
	}
	public void setPlatformId(Integer id) {
		// A null id is ignored and the previous value, 1 by default, is kept; the Integer is
		// unboxed only when it is non-null.
		if(id != null) {
			this.mPlatformId = id;
		}
		
	}
	public void setReceiver(String receiver) {
		this.mReceiver = receiver;
	}
	public void setValcodeReceiveType(RalvitraSDKConstant.ValcodeReceiveType type) {
		this.mReceiveType = type;
	}
	public void setValcodeType(RalvitraSDKConstant.ValcodeType type) {
		this.mType = type;
	}
}
