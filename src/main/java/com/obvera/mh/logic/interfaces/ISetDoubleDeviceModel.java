/*
 * Declares configuring a device for two users, given the sub-user count.
 */
package com.obvera.mh.logic.interfaces;

public interface ISetDoubleDeviceModel
{
    void setDoubleDevice(String deviceId, int subUserCount);
}
