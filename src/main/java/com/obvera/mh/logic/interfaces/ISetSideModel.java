/*
 * Declares assigning a user and a sub-user to a side of a device.
 */
package com.obvera.mh.logic.interfaces;

public interface ISetSideModel
{
    void setSide(String side, String deviceId, String userId, int subUserId);
}
