/*
 * Bind and unbind outcomes; only a bind failure carries an error message, and an unbind failure
 * carries none.
 */
package com.obvera.mh.ui.interfaces;

/**
 * 绑定/解绑设备
 */
public interface IDeviceView {
    // 绑定设备
    public void bindDeviceSucceed();
    public void bindDeviceFailed(String errorMsg);
    // 解绑设备
    public void unBindDeviceSucceed();
    public void unBindDeviceFailed();
}
