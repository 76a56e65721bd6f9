/*
 * The device list arrives as a LinkedHashMap keyed by String. Implementations that iterate it
 * therefore see entries in insertion order, not hash order.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.UserDevice;

import java.util.LinkedHashMap;

public interface IGetUserDevicePresenter {
    //获得设备信息
    public void getUserDeviceToServer();

    //获取返回的设备信息
    public void getUserDeviceSucceed(LinkedHashMap<String, UserDevice> bindList);

    public void getUserDeviceFailed();

    //取消获取设备信息
    public void cancelGetUserDevice();
}
