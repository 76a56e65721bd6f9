/*
 * Declares fetching the user's devices and cancelling that request.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetUserDeviceModel
{
    void getUserDevice();

    void cancelGetUserDevice();
}
