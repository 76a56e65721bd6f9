/*
 * Holds one process-wide store of session state: the login token, the current device's id, type,
 * online flag and user number, a map of the user's devices keyed by device id, and the last known
 * coordinates. Callers reach it through instance(), which creates the single object lazily under a
 * class lock. Fields are then read and written through plain getters and setters with no further
 * locking. clearGlobalCache resets only the online flag and the current device id; the token,
 * device map, location and other flags survive it.
 */
package com.obvera.mh.util;

import com.obvera.mh.model.UserDevice;

import java.util.LinkedHashMap;
import java.util.List;

public class MGlobal {

    private static MGlobal sGlobal = null;

    private boolean mDeviceIsOnline;
    private int mDeviceType;
    private boolean mIsInitUser = true; //设备是否初始化过
    private String mToken;
    private LinkedHashMap<String, UserDevice> mUserDeviceMap;//key为deviceId,value为对应的设备

    private String mDeviceId = ""; //当前操作设备的id
    private String mDeviceUserNum = "1";//设备的操作用户编号
    private double mLongitude = 0.0;
    private double mLatitude = 0.0;
    private boolean mIsSkipUploadLocation;
    /**
     * 单例
     */
    public static MGlobal instance() {
        // The first null check skips the lock once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (sGlobal == null) {
            synchronized (MGlobal.class) {
                if (sGlobal == null) {
                    sGlobal = new MGlobal();
                }
            }
        }
        return sGlobal;
    }

    public boolean isDeviceIsOnline() {
        return mDeviceIsOnline;
    }

    public void setDeviceIsOnline(boolean deviceIsOnline) {
        mDeviceIsOnline = deviceIsOnline;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public boolean isInitUser() {
        return mIsInitUser;
    }

    public void setIsInitUser(boolean isInited) {
        mIsInitUser = isInited;
    }

    public String getDeviceUserNum() {
        return mDeviceUserNum;
    }

    public void setDeviceUserNum(String deviceUserNum) {
        mDeviceUserNum = deviceUserNum;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public boolean isSkipUploadLocation() {
        return mIsSkipUploadLocation;
    }

    public void setIsSkipUploadLocation(boolean isSkipUploadLocation) {
        mIsSkipUploadLocation = isSkipUploadLocation;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    /**
     * Returns null until one of the setUserDeviceMap overloads has run.
     */
    public LinkedHashMap<String, UserDevice> getUserDeviceMap() {
        return mUserDeviceMap;
    }

    public void setUserDeviceMap(List<UserDevice> userDeviceList) {
        // Reuses the existing map rather than replacing it, so a reference taken earlier from
        // getUserDeviceMap sees the new contents. Entries follow the list's order. If two devices
        // share a deviceId, the later one wins but keeps the first one's position: [A:x, B:y, A:z]
        // yields {A:z, B:y}. A null list throws a NullPointerException in the loop, after the map
        // has already been cleared.
        if (mUserDeviceMap == null) {
            mUserDeviceMap = new LinkedHashMap<>();
        }
        mUserDeviceMap.clear();
        for (UserDevice userDevice : userDeviceList) {
            mUserDeviceMap.put(userDevice.deviceId, userDevice);
        }
    }

    public void setUserDeviceMap(LinkedHashMap<String, UserDevice> userDeviceMap) {
        // Stores the caller's map itself, so later changes the caller makes to it show through
        // getUserDeviceMap; null sets the reference back to null.
        mUserDeviceMap = userDeviceMap;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void clearGlobalCache(){
        mDeviceIsOnline = false;
        mDeviceId = "";
    }
}
