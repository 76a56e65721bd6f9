/*
 * Declares fetching the user's device remarks from the server.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetUserDeviceMarkModel
{
    void getUserDeviceRemarkToServer();
}
