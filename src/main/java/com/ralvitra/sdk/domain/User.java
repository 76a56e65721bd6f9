/*
 * Serializable user profile holding account, contact and avatar fields, filled and read through
 * plain getters and setters. Most strings start null, the platform id starts at 1 and sex at 0.
 * The official-message subscription is stored as an int flag but exposed only as a boolean, and
 * the setter writes just 0 or 1.
 */
package com.ralvitra.sdk.domain;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 用户
 *
 */
public class User implements Serializable {

	/**
	 * Java serialization compares this value when reading an object back, so changing it makes
	 * users serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -7421552683661208961L;

	private String uid = null;
	private String username = null;
	private String email = null;
	private String password = null;
	private String nickname = null;
	private int platformId = 1;
	private String telephone = null;
	/**
	 * Holds the avatar URL; getAvatarUrl and setAvatarUrl use this field, which is separate from
	 * avatarName and avatarBitmap.
	 */
	private String avatar = null;
	private String extend = null;
	private int sex = 0;
	private String birthday = null;
	private String lastLogin = null;
	/**
	 * Starts at 0; isSubscribeOfficialMessage reports true only when the value is exactly 1.
	 */
	private int subscribe;
	private String avatarName;
	private Bitmap avatarBitmap;
	
	/**
	 * @return 返回avatarBitmap
	 */
	public Bitmap getAvatarBitmap() {
		return avatarBitmap;
	}
	/**
	 * @return 返回avatarName
	 */
	public String getAvatarName() {
		return avatarName;
	}
	public String getAvatarUrl() {
		return avatar;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getEmail() {
		return email;
	}
	/**
	 * The last login time is kept as a string exactly as set, with no parsing or formatting.
	 */
	public String getLastLoginTime() {
		return lastLogin;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPassword() {
		return password;
	}
	public int getSex() {
		return sex;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getUid() {
		return uid;
	}
	public String getUserExtendInfo() {
		return extend;
	}
	public int getUserPlatformId() {
		return platformId;
	}
	public String getUsername() {
		return username;
	}
	public boolean isSubscribeOfficialMessage() {
		return subscribe == 1 ? true : false;
	}
	/**
	 * @param avatarBitmap 要设置的 avatarBitmap
	 */
	public void setAvatarBitmap(Bitmap avatarBitmap) {
		this.avatarBitmap = avatarBitmap;
	}
	/**
	 * @param avatarName 要设置的 avatarName
	 */
	public void setAvatarName(String avatarName) {
		this.avatarName = avatarName;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatar = avatarUrl;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * Maps true to 1 and false to 0, the only two values this class ever writes into subscribe.
	 */
	public void setIsSubscribeOfficialMessage(boolean subscribe) {
		if(subscribe) {
			this.subscribe = 1;
		} else {
			this.subscribe = 0;
		}
		
	}
	public void setLastLoginTime(String lastLoginTime) {
		this.lastLogin = lastLoginTime;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUserExtendInfo(String extend) {
		this.extend = extend;
	}
	/**
	 * Replaces the default of 1 with any int, including 0 or negative values, with no check.
	 */
	public void setUserPlatformId(int platformId) {
		this.platformId = platformId;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
