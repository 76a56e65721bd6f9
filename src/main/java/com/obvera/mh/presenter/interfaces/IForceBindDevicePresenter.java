/*
 * Takes forceBind as a String, not a boolean, and reports through callbacks that carry nothing.
 */
package com.obvera.mh.presenter.interfaces;

public interface IForceBindDevicePresenter {
    public void forceBindDeviceToServer(String forceBind);
    public void forceBindDeviceSucceed();
    public void forceBindDeviceFailed();

}
