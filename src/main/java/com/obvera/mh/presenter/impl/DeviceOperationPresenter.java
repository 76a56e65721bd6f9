/*
 * Handles two device actions, removing a user from one side and swapping sides. Each is sent to a
 * model built with this presenter and has its own success and failure callbacks forwarded to the
 * view. No callback carries data, but because each action has separate callbacks, the view can
 * tell which one finished.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.DeviceOperationModel;
import com.obvera.mh.logic.interfaces.IDeviceOperationModel;
import com.obvera.mh.presenter.interfaces.IDeviceOperationPresenter;
import com.obvera.mh.ui.interfaces.IDeviceOperationView;

public class DeviceOperationPresenter implements IDeviceOperationPresenter{

    private IDeviceOperationView mDeviceOperationView;
    private IDeviceOperationModel mDeviceOperationModel;

    public DeviceOperationPresenter(IDeviceOperationView deviceOperationView){
        mDeviceOperationView = deviceOperationView;
        mDeviceOperationModel = new DeviceOperationModel(this);
    }

    @Override
    public void removeUserForSideToServer(String userId, String deviceId, String side, String type) {
        // userId, deviceId, side and type go to the model in this order as plain strings, with no
        // checking here.
        mDeviceOperationModel.removeUserForSide(userId, deviceId, side, type);
    }

    @Override
    public void removeUserForSideSucceed() {
        mDeviceOperationView.showRemoveUserFormSideSucceed();
    }

    @Override
    public void removeUserForSideFailed() {
        mDeviceOperationView.showRemoveUserFormSideFailed();
    }

    @Override
    public void exchangeSideToServer(String deviceId) {
        mDeviceOperationModel.exchangeSide(deviceId);
    }

    @Override
    public void exchangeSideSucceed() {
        mDeviceOperationView.showExchangeSideSucceed();
    }

    @Override
    public void exchangeSideFailed() {
        mDeviceOperationView.showExchangeSideFailed();
    }
}
