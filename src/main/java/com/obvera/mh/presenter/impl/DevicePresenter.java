/*
 * Binds and unbinds devices through a model it creates with itself as the argument, forwarding
 * each outcome to the view. Only bind failures carry error text. cancelBindDevice goes only to the
 * model and has no matching callback in this class.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.DeviceModel;
import com.obvera.mh.logic.interfaces.IDeviceModel;
import com.obvera.mh.presenter.interfaces.IDevicePresenter;
import com.obvera.mh.ui.interfaces.IDeviceView;

public class DevicePresenter implements IDevicePresenter{

    private IDeviceView mDeviceView;
    private IDeviceModel mDeviceModel;

    public DevicePresenter(IDeviceView deviceView){
        mDeviceView = deviceView;
        mDeviceModel = new DeviceModel(this);
    }

    @Override
    public void bindDeviceToServer(String deviceId, String type) {
        mDeviceModel.bindDevice(deviceId, type);
    }

    @Override
    public void bindDeviceSucceed() {
        mDeviceView.bindDeviceSucceed();
    }

    @Override
    public void bindDeviceFailed(String error) {
        mDeviceView.bindDeviceFailed(error);
    }

    @Override
    public void unBindDeviceToServer(String deviceId) {
        mDeviceModel.unBindDevice(deviceId);
    }

    @Override
    public void unBindDeviceSucceed() {
        mDeviceView.unBindDeviceSucceed();
    }

    @Override
    public void unBindDeviceFailed() {
        mDeviceView.unBindDeviceFailed();
    }

    @Override
    public void cancelBindDevice() {
        mDeviceModel.cancelBindDevice();
    }
}
