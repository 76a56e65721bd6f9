/*
 * Records a device group id and the kind of operation done on it; it is passed to
 * RalvitraSDKListener.onDeviceGroupOperate, with the id 0 and the type null until set.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

/**
 * Information about a device group operation
 */
public class DeviceGroupOperateInfo {
    /**
     * Group ID
     */
    private int mGroupId;
    /**
     * Operation type
     */
    private RalvitraSDKConstant.DeviceGroupOptType mOptType;

    public int getGroupId() {
        return mGroupId;
    }

    public RalvitraSDKConstant.DeviceGroupOptType getOptType() {
        return mOptType;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public void setOptType(RalvitraSDKConstant.DeviceGroupOptType optType) {
        mOptType = optType;
    }
}
