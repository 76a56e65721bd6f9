/*
 * Lists the users of a device, each with a uid, nickname, photo URL, telephone and host flag.
 */
package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述：设备使用者信息类集合
 *
 */
public class DeviceUsersInfo {
    /**
     * Created empty and has no setter, so entries are added through the list returned by
     * getDeviceUserList.
     */
    private List<DeviceUser> mDeviceUserList = new ArrayList<DeviceUser>();

    public List<DeviceUser> getDeviceUserList() {
        return mDeviceUserList;
    }

    /**
     * 
     * 功能描述：设备使用者信息类
     *
     */
    public static class DeviceUser {
        /**
         * All string fields of a user stay null until their setters run.
         */
        private String mUid;
        private String mNickName;
        private String mPhotoUrl;
        private String mTelephone;
        /**
         * Defaults to false; setHost writes it and isHost reads it, so a user is not host unless
         * set.
         */
        private boolean mIsHost = false;
        
        public String getNickName() {
            return mNickName;
        }
        public String getPhotoUrl() {
            return mPhotoUrl;
        }
        public String getTelephone() {
            return mTelephone;
        }
        public String getUid() {
            return mUid;
        }
        public boolean isHost() {
            return mIsHost;
        }
        public void setHost(boolean mIsHost) {
            this.mIsHost = mIsHost;
        }
        public void setNickName(String mNickName) {
            this.mNickName = mNickName;
        }
        public void setPhotoUrl(String mPhotoUrl) {
            this.mPhotoUrl = mPhotoUrl;
        }
        public void setTelephone(String mTelephone) {
            this.mTelephone = mTelephone;
        }
        public void setUid(String mUid) {
            this.mUid = mUid;
        }
        
        
    }
}
