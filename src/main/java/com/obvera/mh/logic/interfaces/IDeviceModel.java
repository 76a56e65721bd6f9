/*
 * Declares binding a device, cancelling a bind, and unbinding a device.
 */
package com.obvera.mh.logic.interfaces;

public interface IDeviceModel
{
    void bindDevice(String deviceNo, String bindType);

    void cancelBindDevice();

    void unBindDevice(String deviceNo);
}
