/*
 * Builds a device status snapshot by parsing a JSON object once in the constructor; the getters
 * then only read the stored results, and there are no setters. Three optional keys are read: "as"
 * fills the aid status list, "ota" sets the upgrade type, status and progress, and "fids" is split
 * into the faults array.
 */
package com.ralvitra.sdk.domain;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：设备状态信息类
 *
 */
public class DeviceStatus {
    private String mDeviceId;
    /**
     * Starts empty and stays empty when obj is null or has no "as" key.
     */
    private List<AidStatus> mDeviceAidStatuslist = new ArrayList<AidStatus>();
    
    private RalvitraSDKConstant.MODULE_UPGRADE_TYPE mUpgradeType;
    private RalvitraSDKConstant.ModuleUpdateStatus mOtaStatus;
    private int mOtaProgress;
    private String[] mFaults;
    /**
     * A null obj leaves every field except the device id at its default. All parsing shares one
     * try block, so a JSONException stops at the failing key: earlier keys stay parsed, later ones
     * keep their defaults, and the exception is only printed.
     */
    public DeviceStatus(String deviceId, JSONObject obj) {
        mDeviceId = deviceId;
        if(obj != null) {
            try {
                if(obj.has("as")) {
                    JSONObject aids = obj.getJSONObject("as");
                    // Each key of the "as" object becomes one AidStatus, with the key as its aid
                    // and the value read as a string; list order follows the object's key
                    // iterator.
                    Iterator<String> keys = aids.keys();
                    while(keys.hasNext()) {
                        String aidString = keys.next();
                        String valueString = aids.getString(aidString);
                        AidStatus aidstatus = new AidStatus();
                        aidstatus.setAid(aidString);
                        aidstatus.setValue(valueString);
                        mDeviceAidStatuslist.add(aidstatus);
                    }
                }
                if(obj.has("ota")) {
                    JSONArray ota = obj.getJSONArray("ota");
                    // [升级类型, 升级状态, 进度]
                    if(ota != null && ota.length() == 3) {
                        // Reached only for an array of exactly three entries; any other length
                        // leaves type, status and progress unset.
                        int otaValue = ota.getInt(0);
                        // Code 0 gives MODULE, 1 gives DEVICE and any other code gives ERROR; for
                        // example [1, 6, 40] gives DEVICE, UPGRADING and progress 40.
                        switch(otaValue)
                        {
                            case 0:
                                mUpgradeType = RalvitraSDKConstant.MODULE_UPGRADE_TYPE.MODULE;
                                break;
                            case 1:
                                mUpgradeType = RalvitraSDKConstant.MODULE_UPGRADE_TYPE.DEVICE;
                                break;
                            default:
                                mUpgradeType = RalvitraSDKConstant.MODULE_UPGRADE_TYPE.ERROR;
                                break;
                        }
                        otaValue = ota.getInt(1);
                        // Codes 1 to 8 map in order to the eight update statuses; any other code
                        // leaves mOtaStatus null.
                        switch(otaValue)
                        {
                            case 1:
                                mOtaStatus = RalvitraSDKConstant.ModuleUpdateStatus.START_DOWNLOAD;
                                break;
                            case 2:
                                mOtaStatus = RalvitraSDKConstant.ModuleUpdateStatus.DOWNLOADING;
                                break;
                            case 3:
                                mOtaStatus = RalvitraSDKConstant.ModuleUpdateStatus.DOWNLOAD_SUCCESS;
                                break;
                            case 4:
                                mOtaStatus = RalvitraSDKConstant.ModuleUpdateStatus.DOWNLOAD_FAIL;
                                break;
                            case 5:
                                mOtaStatus = RalvitraSDKConstant.ModuleUpdateStatus.START_UPGRADE;
                                break;
                            case 6:
                                mOtaStatus = RalvitraSDKConstant.ModuleUpdateStatus.UPGRADING;
                                break;
                            case 7:
                                mOtaStatus = RalvitraSDKConstant.ModuleUpdateStatus.UPGRADE_SUCCESS;
                                break;
                            case 8:
                                mOtaStatus = RalvitraSDKConstant.ModuleUpdateStatus.UPGRADE_FAIL;
                                break;
                            default:
                                break;
                        }
                        mOtaProgress = ota.getInt(2);
                    }
                    
                }
                
                if(obj.has("fids")) {
                    String fids = obj.getString("fids");
                    if(fids != null) {
                        // Splits on commas, so "a,b" gives two entries; trailing empty entries are
                        // dropped by String.split.
                        mFaults = fids.split(",");
                    }
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
           
            
        }
    }
    
    public List<AidStatus> getDeviceAidStatuslist() {
        return mDeviceAidStatuslist;
    }
    /**
     * Returns null when "fids" was absent; the stored array itself is returned, not a copy.
     */
    public String[] getDeviceFaults() {
        return mFaults;
    }
    public String getDeviceId() {
        return mDeviceId;
    }
    public int getOtaProgress() {
        return mOtaProgress;
    }
    public RalvitraSDKConstant.ModuleUpdateStatus getOtaStatus() {
        return mOtaStatus;
    }
    public RalvitraSDKConstant.MODULE_UPGRADE_TYPE getType() {
        return mUpgradeType;
    }
      
}
