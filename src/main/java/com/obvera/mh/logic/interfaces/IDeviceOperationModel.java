/*
 * Declares swapping a device's sides and removing a user from one side.
 */
package com.obvera.mh.logic.interfaces;

public interface IDeviceOperationModel
{
    void exchangeSide(String deviceUUID);

    void removeUserForSide(String side, String deviceId, String userId, String subUserId);
}
