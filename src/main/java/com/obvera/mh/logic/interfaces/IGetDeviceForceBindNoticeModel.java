/*
 * Declares fetching the device force-bind notice with no arguments.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetDeviceForceBindNoticeModel
{
    void getDeviceForceBindNotice();
}
