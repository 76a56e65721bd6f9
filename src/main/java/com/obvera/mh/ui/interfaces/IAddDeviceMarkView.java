/*
 * Callbacks telling a view whether adding a device mark worked, with an error message on failure.
 */
package com.obvera.mh.ui.interfaces;

public interface IAddDeviceMarkView {

    void showAddDeviceMarkSucceed();

    void showAddDeviceMarkFailed(String errorMsg);
}
