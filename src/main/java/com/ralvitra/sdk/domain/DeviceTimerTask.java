/*
 * Describes one scheduled task on a device: the task id, the target device and aid, the value to
 * apply, a note, enabled and expired flags, the schedule type and action type, a period and a
 * time. Its fields differ from DeviceTimerTaskParam only by the task id and the expired flag.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

/**
 * 
 * 功能描述：设备定时任务信息类
 *
 */
public class DeviceTimerTask {
    /**
     * The only identifier for the task itself; it is null until setTaskId runs.
     */
    private String mTaskId;
    private String mDeviceId;
    private String mAid;
    private String mValue;
    private String mNote;
    /**
     * A new task is enabled and not expired until the setters say otherwise.
     */
    private boolean mEnable = true;
    private boolean mExpired = false;
    /**
     * Defaults to ONCE with action OPT, so a task built without setType or setActionType carries
     * those values.
     */
    private RalvitraSDKConstant.DeviceTimeTaskType mType = RalvitraSDKConstant.DeviceTimeTaskType.ONCE;
    private RalvitraSDKConstant.DeviceTimeTaskActionType mActionType = RalvitraSDKConstant.DeviceTimeTaskActionType.OPT;
    /**
     * Period and time both default to 0; no range check is made on either.
     */
    private int mPeriod = 0;
    private int mTime = 0;
    
    public RalvitraSDKConstant.DeviceTimeTaskActionType getActionType() {
        return mActionType;
    }
    public String getAid() {
        return mAid;
    }
    public String getDeviceId() {
        return mDeviceId;
    }
    public String getNote() {
        return mNote;
    }
    
    public int getPeriod() {
        return mPeriod;
    }
    public String getTaskId() {
        return mTaskId;
    }
    public int getTime() {
        return mTime;
    }
    public RalvitraSDKConstant.DeviceTimeTaskType getType() {
        return mType;
    }
    public String getValue() {
        return mValue;
    }
    public boolean isEnable() {
        return mEnable;
    }
    
    public boolean isExpired() {
        return mExpired;
    }
    public void setActionType(RalvitraSDKConstant.DeviceTimeTaskActionType mActionType) {
        this.mActionType = mActionType;
    }
    
    public void setAid(String mAid) {
        this.mAid = mAid;
    }
    
    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }
    public void setEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }
    public void setExpired(boolean mExpired) {
        this.mExpired = mExpired;
    }
    public void setNote(String mNote) {
        this.mNote = mNote;
    }
    
    public void setPeriod(int mPeriod) {
        this.mPeriod = mPeriod;
    }
    public void setTaskId(String mTaskId) {
        this.mTaskId = mTaskId;
    }
    public void setTime(int mTime) {
        this.mTime = mTime;
    }
    public void setType(RalvitraSDKConstant.DeviceTimeTaskType mType) {
        this.mType = mType;
    }
    public void setValue(String mValue) {
        this.mValue = mValue;
    }
    
}
