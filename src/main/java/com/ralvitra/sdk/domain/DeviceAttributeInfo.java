/*
 * Couples a device model with its list of DeviceAid definitions;
 * RalvitraSDKListener.onGetDeviceAttribute delivers it, and the list stays null until setAidList
 * is called.
 */
package com.ralvitra.sdk.domain;

import java.util.List;

public class DeviceAttributeInfo {
    private List<DeviceAid> mDeviceAidList = null;
    private String mDeviceModel;

    public List<DeviceAid> getAidList() {
        return mDeviceAidList;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public void setAidList(List<DeviceAid> deviceAidList) {
        mDeviceAidList = deviceAidList;
    }

    public void setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
    }
}
