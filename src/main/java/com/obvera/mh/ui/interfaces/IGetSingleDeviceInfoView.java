/*
 * Callbacks for one device's info: the whole DeviceInfoResult on success, and an error message on
 * failure.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.DeviceInfoResult;

public interface IGetSingleDeviceInfoView {


    void showGetSingleDeviceInfoSucceed(DeviceInfoResult deviceInfoResult);

    void showGetSingleDeviceInfoFailed(String errorMessage);
}
