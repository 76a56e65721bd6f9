/*
 * Declares sending a user's remark for a device to the server.
 */
package com.obvera.mh.logic.interfaces;

public interface IAddDeviceMarkModel
{
    void addDeviceMarkToServer(String deviceId, String remark);
}
