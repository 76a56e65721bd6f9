/*
 * Collects the fields used to add or change a timer task: device id, aid, value, note, enabled
 * flag, schedule type, action type, period and time. It has no task id field.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

/**
 * 
 * 功能描述：添加或修改定时任务参数信息类
 *
 */
public class DeviceTimerTaskParam {

    private String mDeviceId;
    private String mAid;
    private String mValue;
    private String mNote;
    /**
     * New params are enabled, of type ONCE and action OPT, with period and time at 0.
     */
    private boolean mEnable = true;
    private RalvitraSDKConstant.DeviceTimeTaskType mType = RalvitraSDKConstant.DeviceTimeTaskType.ONCE;
    private RalvitraSDKConstant.DeviceTimeTaskActionType mActionType = RalvitraSDKConstant.DeviceTimeTaskActionType.OPT;
    private int mPeriod = 0;
    private int mTime = 0;
    
    
    /**
     * Leaves every string field null and the rest at their field defaults, for the setters to fill
     * in.
     */
    public DeviceTimerTaskParam(){
        
    }
    /**
     * Sets only device id, aid, value and time; the note stays null, and enable, type, action type
     * and period keep their defaults. For example, (id, aid, "1", 60) builds an enabled ONCE task
     * with action OPT, period 0 and time 60.
     */
    public DeviceTimerTaskParam(String deviceId, String aid,String value, int time){
        mDeviceId = deviceId;
        mAid = aid;
        mValue = value;
        mTime = time;
    }
    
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
   
    public void setNote(String mNote) {
        this.mNote = mNote;
    }
  
    public void setPeriod(int mPeriod) {
        this.mPeriod = mPeriod;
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
