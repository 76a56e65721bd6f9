/*
 * Records an update's progress for one device: its version, upgrade type, update status and an int
 * progress. The status is set from an int code, which setCurrentStatus maps to an enum using the
 * same 1 to 8 table that DeviceStatus uses.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

/**
 * 功能描述：模块升级状态信息
 *
 */
public class ModuleUpdateProgress {
    private String mDeviceId;
    private String mVersion;
    /**
     * Null until setCurrentStatus receives a code from 1 to 8.
     */
    private RalvitraSDKConstant.ModuleUpdateStatus mStatus;
    private RalvitraSDKConstant.MODULE_UPGRADE_TYPE mType;
    private int mProgress;
    
    public int getCurrentProgress() {
        return mProgress;
    }

    public RalvitraSDKConstant.ModuleUpdateStatus getCurrentStatus() {
        return mStatus;
    }
    public String getDeviceId() {
        return mDeviceId;
    }
  
    public RalvitraSDKConstant.MODULE_UPGRADE_TYPE getType() {
        return mType;
    }
    public String getVersion() {
        return mVersion;
    }
    /**
     * Stored as given, with no range check.
     */
    public void setCurrentProgress(int mProgress) {
        this.mProgress = mProgress;
    }
    /**
     * Codes 1 to 8 map in order from START_DOWNLOAD to UPGRADE_FAIL; any other code leaves the
     * previous status untouched, so setCurrentStatus(3) followed by setCurrentStatus(9) still
     * reads DOWNLOAD_SUCCESS.
     */
    public void setCurrentStatus(int ota) {
        switch(ota)
        {
            case 1:
                mStatus = RalvitraSDKConstant.ModuleUpdateStatus.START_DOWNLOAD;
                break;
            case 2:
                mStatus = RalvitraSDKConstant.ModuleUpdateStatus.DOWNLOADING;
                break;
            case 3:
                mStatus = RalvitraSDKConstant.ModuleUpdateStatus.DOWNLOAD_SUCCESS;
                break;
            case 4:
                mStatus = RalvitraSDKConstant.ModuleUpdateStatus.DOWNLOAD_FAIL;
                break;
            case 5:
                mStatus = RalvitraSDKConstant.ModuleUpdateStatus.START_UPGRADE;
                break;
            case 6:
                mStatus = RalvitraSDKConstant.ModuleUpdateStatus.UPGRADING;
                break;
            case 7:
                mStatus = RalvitraSDKConstant.ModuleUpdateStatus.UPGRADE_SUCCESS;
                break;
            case 8:
                mStatus = RalvitraSDKConstant.ModuleUpdateStatus.UPGRADE_FAIL;
                break;
            default:
                break;
        }
    }
    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }
   
    /**
     * Stored as given; the type stays null until this runs.
     */
    public void setType(RalvitraSDKConstant.MODULE_UPGRADE_TYPE type) {
        this.mType = type;
    }
    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }
    
    
}
