/*
 * Holds whether a device is online; setOnline stores the flag only and makes no Observable
 * notification.
 */
package com.obvera.mh.model;

import java.util.Observable;

/**
 * 设备状态实体,记录设备在线状态
 */
public class DeviceStatus extends Observable {
    private boolean isOnline;

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
