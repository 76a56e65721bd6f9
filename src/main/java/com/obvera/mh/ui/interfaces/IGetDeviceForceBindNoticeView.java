/*
 * Callbacks for the force bind notice; success passes only the nested Data of
 * DeviceForceBindNoticeResult, not the whole result.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.DeviceForceBindNoticeResult;

public interface IGetDeviceForceBindNoticeView {


    void showDeviceForceBindNoticeSucceed(DeviceForceBindNoticeResult.Data data);

    void showDeviceForceBindNoticeFailed();
}
