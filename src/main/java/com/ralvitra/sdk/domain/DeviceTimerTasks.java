/*
 * Wraps a list of timer tasks; the list is null until setDeviceTimerTaskList runs and is stored as
 * given.
 */
package com.ralvitra.sdk.domain;

import java.util.List;

/**
 * 
 * 功能描述：设备定时任务列表信息类
 *
 */
public class DeviceTimerTasks {
    private List<DeviceTimerTask> mTimerTaskList;

    public List<DeviceTimerTask> getDeviceTimerTaskList() {
        return mTimerTaskList;
    }

    public void setDeviceTimerTaskList(List<DeviceTimerTask> mTimerTaskList) {
        this.mTimerTaskList = mTimerTaskList;
    }
    
}
