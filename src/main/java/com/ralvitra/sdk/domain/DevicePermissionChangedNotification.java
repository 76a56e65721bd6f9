/*
 * Describes one change to a device's permissions: the notify message type, an offline flag, the
 * device id and a nickname.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

/**
 * 
 * 功能描述：设备权限变化的信息类
 *
 */
public class DevicePermissionChangedNotification {

    /**
     * Package-private with no initializer, so it is null until setType runs.
     */
    RalvitraSDKConstant.NotifyMessageType mType;
    /**
     * Defaults to false; setOffline writes it and isOffline reads it.
     */
    private boolean isOffline = false;
    private String mNickName;
    private String mDeviceId;
   
    public String getDeviceId() {
        return mDeviceId;
    }
    public String getNickName() {
        return mNickName;
    }
    public RalvitraSDKConstant.NotifyMessageType getType() {
        return mType;
    }
    public boolean isOffline() {
        return isOffline;
    }
    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }
    public void setNickName(String mNickName) {
        this.mNickName = mNickName;
    }
    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }
    public void setType(RalvitraSDKConstant.NotifyMessageType mType) {
        this.mType = mType;
    }
    
    
}
