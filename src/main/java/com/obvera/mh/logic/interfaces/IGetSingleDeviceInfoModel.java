/*
 * Declares fetching one device's information from the server by number.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetSingleDeviceInfoModel
{
    void getSingleDeviceToServer(String deviceNo);
}
