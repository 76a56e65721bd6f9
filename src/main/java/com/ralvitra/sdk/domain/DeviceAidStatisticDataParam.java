/*
 * Describes a statistics request for one Aid of one device: which device and Aid, how to aggregate
 * (algorithm type), over what period, and for which date. Without other values, the aggregation is
 * SUM over a DAY with a null date.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

/**
 * For parameter definition of statistics about Device Aid data
 */
public class DeviceAidStatisticDataParam {

    /**
     * Device Aid
     */
    private String mAid;

    /**
     * Way of Statistics
     */
    private RalvitraSDKConstant.DeviceAidStatisticAlgType mAlgType = RalvitraSDKConstant.DeviceAidStatisticAlgType.SUM;

    /**
     * Period of Statistics
     */
    private RalvitraSDKConstant.DeviceAidStatisticPeriodType mPeriodType = RalvitraSDKConstant.DeviceAidStatisticPeriodType.DAY;

    /**
     * Statistics date
     */
    private String mDate = null;

    /**
     * Id of device for statistics
     */
    private String mDeviceId;

    /**
     * Keeps the field defaults: SUM, DAY, null date, and null device id and Aid until the setters
     * are called.
     */
    public DeviceAidStatisticDataParam() {
    }

    /**
     * Overwrites all five fields, including the SUM and DAY defaults, so passing null for algType
     * or periodType stores null rather than the default.
     */
    public DeviceAidStatisticDataParam(String deviceId, String aid, RalvitraSDKConstant.DeviceAidStatisticAlgType algType, RalvitraSDKConstant.DeviceAidStatisticPeriodType periodType, String date) {
        mDeviceId = deviceId;
        mAid = aid;
        mAlgType = algType;
        mPeriodType = periodType;
        mDate = date;
    }

    public String getAid() {
        return mAid;
    }

    public RalvitraSDKConstant.DeviceAidStatisticAlgType getAlgType() {
        return mAlgType;
    }

    public String getDate() {
        return mDate;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public RalvitraSDKConstant.DeviceAidStatisticPeriodType getPeriodType() {
        return mPeriodType;
    }

    public void setAid(String aid) {
        mAid = aid;
    }

    public void setAlgType(RalvitraSDKConstant.DeviceAidStatisticAlgType algType) {
        mAlgType = algType;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setPeriodType(RalvitraSDKConstant.DeviceAidStatisticPeriodType periodType) {
        mPeriodType = periodType;
    }
}
