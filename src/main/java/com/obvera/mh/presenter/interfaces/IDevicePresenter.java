/*
 * Binds and unbinds devices. Only a bind failure carries a message, and cancelBindDevice has no
 * callback pair of its own.
 */
package com.obvera.mh.presenter.interfaces;

public interface IDevicePresenter {
    void bindDeviceToServer(String deviceId,String type);

    void bindDeviceSucceed();

    void bindDeviceFailed(String message);

    void unBindDeviceToServer(String deviceId);

    void unBindDeviceSucceed();

    void unBindDeviceFailed();

    void cancelBindDevice();

}
