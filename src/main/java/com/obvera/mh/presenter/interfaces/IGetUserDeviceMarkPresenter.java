/*
 * Takes no input; success delivers a UserDeviceMarkResult and failure a message string.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.UserDeviceMarkResult;

public interface IGetUserDeviceMarkPresenter {

    public void getUserDeviceMarkToServer();

    public void getUserDeviceMarkSucceed(UserDeviceMarkResult userDeviceMarkResult);

    public void getUserDeviceMarkFailed(String message);
}
