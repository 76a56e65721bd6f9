/*
 * Sends a user id and device id pair; failure carries a message, success carries nothing.
 */
package com.obvera.mh.presenter.interfaces;

public interface IAddDeviceMarkPresenter {

    public void addDeviceMarkToServer(String userId,String deviceId);

    public void addDeviceMarkSucceed();

    public void addDeviceMarkFailed(String message);
}
