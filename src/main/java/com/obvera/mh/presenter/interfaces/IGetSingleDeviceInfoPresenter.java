/*
 * Looks up one device by id. Success returns the full DeviceInfoResult, and failure returns a
 * message string.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.DeviceInfoResult;

public interface IGetSingleDeviceInfoPresenter {

    public void getSingleDeviceInfoToServer(String deviceId);

    public void getSingleDeviceInfoSucceed(DeviceInfoResult deviceInfoResult);

    public void getSingleDeviceInfoFailed(String message);

}
