/*
 * Carries the query for fetching a device's history: the device id, a list of aids, start and end
 * time strings, and paging values.
 */
package com.ralvitra.sdk.domain;

import java.util.List;

/**
 * 
 * 功能描述：设备历史数据获取的参数类
 *
 */
public class DeviceHistoryDataParam {
    private String mDeviceId;
    /**
     * Null until setAidList is called; the list reference is stored as given.
     */
    private List<String> mAidList;
    private String mStartTime;
    private String mEndTime;
    /**
     * Paging starts at page 0 with 50 entries per page unless the setters change either value; no
     * range check is applied, so negative or zero values are kept as given.
     */
    private int mStartPage = 0;
    private int mOnePageCount = 50;
   
    public List<String> getAidList() {
        return mAidList;
    }
    public String getDeviceId() {
        return mDeviceId;
    }
    public String getEndTime() {
        return mEndTime;
    }
    public int getOnePageCount() {
        return mOnePageCount;
    }
    public int getStartPage() {
        return mStartPage;
    }
    public String getStartTime() {
        return mStartTime;
    }
    public void setAidList(List<String> mAidList) {
        this.mAidList = mAidList;
    }
    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }
    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }
    public void setOnePageCount(int mOnePageCount) {
        this.mOnePageCount = mOnePageCount;
    }
    public void setStartPage(int mStartPage) {
        this.mStartPage = mStartPage;
    }
    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }
    
    
}
