/*
 * Passes a device remark request from the view to a model and relays the outcome back. The
 * presenter builds its own AddDeviceMarkModel and hands itself in. addDeviceMarkSucceed and
 * addDeviceMarkFailed forward to the view's matching show methods, and a failure carries its error
 * text on unchanged.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.AddDeviceMarkModel;
import com.obvera.mh.logic.interfaces.IAddDeviceMarkModel;
import com.obvera.mh.presenter.interfaces.IAddDeviceMarkPresenter;
import com.obvera.mh.ui.interfaces.IAddDeviceMarkView;

public class AddDeviceMarkPresenter implements IAddDeviceMarkPresenter{

    private IAddDeviceMarkView mAddDeviceMarkView;
    private IAddDeviceMarkModel mAddDeviceMarkModel;

    public AddDeviceMarkPresenter(IAddDeviceMarkView addDeviceMarkView){
        mAddDeviceMarkView = addDeviceMarkView;
        mAddDeviceMarkModel = new AddDeviceMarkModel(this);
    }

    @Override
    public void addDeviceMarkToServer(String deviceId, String mark) {
        mAddDeviceMarkModel.addDeviceMarkToServer(deviceId, mark);
    }

    @Override
    public void addDeviceMarkSucceed() {
        mAddDeviceMarkView.showAddDeviceMarkSucceed();
    }

    @Override
    public void addDeviceMarkFailed(String error) {
        mAddDeviceMarkView.showAddDeviceMarkFailed(error);
    }
}
