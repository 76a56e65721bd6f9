/*
 * Callbacks for the user's devices; success passes a LinkedHashMap keyed by String, so iterating
 * it follows insertion order.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.UserDevice;

import java.util.LinkedHashMap;

public interface IGetUserDeviceView {
    // 获取用户绑定设备
    public void showGetUserDeviceSucceed(LinkedHashMap<String, UserDevice> userDevices);
    public void showGetUserDeviceFailed();
}
