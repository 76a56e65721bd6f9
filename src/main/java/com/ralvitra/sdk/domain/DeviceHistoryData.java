/*
 * Groups history records for one device id, one AidHistoryData per aid, each holding a map from
 * string keys to string values.
 */
package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能描述：设备历史数据信息类
 *
 */
public class DeviceHistoryData {
    private String mDeviceId;
    /**
     * Has no setter; callers fill it by adding to the list returned from getAidHistoryDataList.
     */
    private List<AidHistoryData> mAidHistoryDataList = new ArrayList<AidHistoryData>();
    
    public List<AidHistoryData> getAidHistoryDataList() {
        return mAidHistoryDataList;
    }
    public String getDeviceId() {
        return mDeviceId;
    }
    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }
    
    public static class AidHistoryData {
        /**
         * Integer.MIN_VALUE stays here until setAid runs, so an unset aid does not read as 0.
         */
        private int mAid = Integer.MIN_VALUE;
        Map<String, String> mTimeValueMap = new HashMap<String, String>();
        public int getAid() {
            return mAid;
        }
        public Map<String, String> getTimeValueMap() {
            return mTimeValueMap;
        }
        public void setAid(int mAid) {
            this.mAid = mAid;
        }
        public void setTimeValueMap(Map<String, String> mTimeValueMap) {
            this.mTimeValueMap = mTimeValueMap;
        }
    }
}
