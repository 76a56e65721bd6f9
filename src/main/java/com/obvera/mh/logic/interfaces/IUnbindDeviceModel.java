/*
 * Declares unbinding a device number from a given side.
 */
package com.obvera.mh.logic.interfaces;

public interface IUnbindDeviceModel
{
    void unBindDevice(String deviceNo, String side);
}
