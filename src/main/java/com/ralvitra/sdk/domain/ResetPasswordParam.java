/*
 * Immutable bundle of the values a password reset needs: validation code, new password, register
 * type and register name. All four are fixed in the constructor and only read afterwards; nothing
 * is checked, so nulls pass straight through.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

public class ResetPasswordParam {
	private String mValcode;
	private String mNewPwd;
	private RalvitraSDKConstant.RegisterType mRegisterType;
	private String mRegisterName;

	public ResetPasswordParam(String valcode, String newPassword, RalvitraSDKConstant.RegisterType registerType, String registerName) {
		this.mValcode = valcode;
		this.mNewPwd = newPassword;
		this.mRegisterType = registerType;
		this.mRegisterName = registerName;
	}

	public String getNewPassword() { 
		return mNewPwd;
	}
	public String getRegisterName() {
		return mRegisterName;
	}
	public RalvitraSDKConstant.RegisterType getRegisterType() {
		return mRegisterType;
	}
	public String getValcode() {
		return mValcode;
	}
}
