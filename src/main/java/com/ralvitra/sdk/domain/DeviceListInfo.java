/*
 * Bundles the device list with the device group list, each held as a separate reference.
 */
package com.ralvitra.sdk.domain;

import java.util.List;

/**
 * 
 * 功能描述：设备列表和设备分组列表信息类
 *
 */
public class DeviceListInfo {
    /**
     * Both lists are null until set, since neither field has an initializer.
     */
    private List<Device> mDeviceList;//设备列表
    private List<Group> mDeviceGroupList;//分组列表
   
    public List<Group> getDeviceGroupList() {
        return mDeviceGroupList;
    }
    
    public List<Device> getDeviceList() {
        return mDeviceList;
    }
    
    public void setDeviceGroupList(List<Group> mDeviceGroupList) {
        this.mDeviceGroupList = mDeviceGroupList;
    }
    
    public void setDeviceList(List<Device> mDeviceList) {
        this.mDeviceList = mDeviceList;
    }
}
