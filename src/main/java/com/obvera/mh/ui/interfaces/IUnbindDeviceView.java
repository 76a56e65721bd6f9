/*
 * Unbind callbacks with the same signatures as in IDeviceView, so one method serves both.
 */
package com.obvera.mh.ui.interfaces;

public interface IUnbindDeviceView {
    // 解绑设备
    public void unBindDeviceSucceed();
    public void unBindDeviceFailed();
}
