/*
 * Callbacks for the outcome of a forced device bind, with no payload either way.
 */
package com.obvera.mh.ui.interfaces;

public interface IForceBindDeviceView {

    void showForceBindDeviceSucceed();

    void showForceBindDeviceFailed();
}
