/*
 * Declares force-binding a device identified by its device number.
 */
package com.obvera.mh.logic.interfaces;

public interface IForceBindDeviceModel
{
    void forceBindDevice(String deviceNo);
}
