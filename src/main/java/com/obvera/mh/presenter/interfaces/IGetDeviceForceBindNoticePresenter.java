/*
 * Takes no input. Success hands over only the nested DeviceForceBindNoticeResult.Data, not the
 * whole result object.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.DeviceForceBindNoticeResult;

public interface IGetDeviceForceBindNoticePresenter {
    public void getDeviceForceBindNoticeToServer();

    public void getDeviceForceBindNoticeSucceed(DeviceForceBindNoticeResult.Data data);

    public void getDeviceForceBindNoticeFailed();
}
