/*
 * Outcome of an operation: a success flag that is 0 or 1, an error code and a message looked up
 * from that code.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.util.ErrorCodes;
import com.ralvitra.sdk.util.ErrorCodeManager;

public class Result {
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	private static final ErrorCodes CUSTOM_ERROR_CODE_MAP = new ErrorCodes();

	/**
	 * Starts as FAILED, so a Result counts as failed until setSuccess(SUCCESS) is called.
	 */
	private int mSuccess = FAILED;
	private String mErrorCode;
	private String mErrorMsg;
	
	public String getErrorCode() {
		return mErrorCode;
	}
	public String getErrorMessage() {
		return mErrorMsg;
	}
	public int getSuccess() {
		return mSuccess;
	}
	public void setErrorCode(String errorCode) {
		// A null code is stored as "-1", so the lookups below always receive a non-null key.
		if(errorCode == null) {
			mErrorCode = "-1";
		} else {
			this.mErrorCode = errorCode;
		}
		//搜索可以映射到error_code里面的错误提示信息
		if(mErrorCode != null) {
			// ErrorCodeManager is tried first, and CUSTOM_ERROR_CODE_MAP is used only when it
			// returns null. This replaces any text set earlier by setErrorMessage, so call
			// setErrorMessage after setErrorCode to keep a custom message.
			mErrorMsg = ErrorCodeManager.getInstance().lookup(mErrorCode);
		}
		
		//搜索通用错误码列表里面的错误提示信息
		if(mErrorCode != null && mErrorMsg == null && CUSTOM_ERROR_CODE_MAP != null) {
			mErrorMsg = CUSTOM_ERROR_CODE_MAP.get(mErrorCode);
		}
	}
	public void setErrorMessage(String msg) {
		this.mErrorMsg = msg;
	}
	public void setSuccess(int success) {
		this.mSuccess = success;
	}
}
