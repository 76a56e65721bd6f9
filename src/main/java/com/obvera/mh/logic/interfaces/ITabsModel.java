/*
 * Declares uploading a location given as latitude and longitude doubles.
 */
package com.obvera.mh.logic.interfaces;

public interface ITabsModel
{
    void uploadLocation(double latitude, double longitude);
}
