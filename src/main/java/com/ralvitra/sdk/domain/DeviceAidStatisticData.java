/*
 * Carries the result of a statistics query on one Aid of one device: the overall max, min and
 * total as longs, plus a map of per-entry values. RalvitraSDKListener.onGetDeviceAidStatisticData
 * delivers it, and DeviceAidStatisticDataParam describes the matching request.
 */
package com.ralvitra.sdk.domain;

import java.util.Map;
import java.util.TreeMap;

/**
 * Statistics about Device's specified data
 */
public class DeviceAidStatisticData {

    /**
     * Device Aid
     */
    private String mAid;

    /**
     * Id of target device
     */
    private String mDeviceId;

    /**
     * Max value specified
     */
    private long mMax;

    /**
     * Min value specified
     */
    private long mMin;

    /**
     * Statistics about Aid data
     */
    private Map<String, String> mStatisticDataMap = new TreeMap<String, String>();

    /**
     * Sum value specified
     */
    private long mTotal;

    public String getAid() {
        return mAid;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public long getMax() {
        return mMax;
    }

    public long getMin() {
        return mMin;
    }

    /**
     * The default TreeMap keeps keys in natural String order, so "10" comes before "9".
     * setStatisticData replaces it with whatever map it is given, which may keep a different order
     * or be null.
     */
    public Map<String, String> getStatisticData() {
        return mStatisticDataMap;
    }

    public long getTotal() {
        return mTotal;
    }

    public void setAid(String aid) {
        mAid = aid;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setMax(long max) {
        mMax = max;
    }

    public void setMin(long min) {
        mMin = min;
    }

    public void setStatisticData(Map<String, String> statisticDataMap) {
        mStatisticDataMap = statisticDataMap;
    }

    public void setTotal(long total) {
        mTotal = total;
    }
}
