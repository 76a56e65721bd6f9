/*
 * Declares a device-unbind request by session token and device id, with success and failure
 * callbacks.
 */
package com.obvera.mh.presenter.interfaces;

public interface IUnbindDevicePresenter {

    void unBindDeviceToServer(String sessionToken, String deviceId);

    void unBindDeviceSucceed();

    void unBindDeviceFailed();
}
