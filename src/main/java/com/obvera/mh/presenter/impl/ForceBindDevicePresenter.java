/*
 * Relays a force-bind request for a device from the view to a model and passes the outcome back to
 * the view. The constructor builds its own model and hands it this presenter, and the two result
 * methods forward straight to the view without inspecting anything.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.ForceBindDeviceModel;
import com.obvera.mh.logic.interfaces.IForceBindDeviceModel;
import com.obvera.mh.presenter.interfaces.IForceBindDevicePresenter;
import com.obvera.mh.ui.interfaces.IForceBindDeviceView;

public class ForceBindDevicePresenter implements IForceBindDevicePresenter{

    private IForceBindDeviceModel mForceBindDeviceModel;
    private IForceBindDeviceView mForceBindDeviceView;

    /**
     * The view is stored first, then the model is created with this presenter as its argument, so
     * no outside model can be supplied.
     */
    public ForceBindDevicePresenter(IForceBindDeviceView forceBindDeviceView){
        this.mForceBindDeviceView = forceBindDeviceView;
        this.mForceBindDeviceModel = new ForceBindDeviceModel(this);
    }

    @Override
    public void forceBindDeviceToServer(String deviceId) {
        // deviceId is passed on unchanged; no null or empty check happens here.
        mForceBindDeviceModel.forceBindDevice(deviceId);
    }

    @Override
    public void forceBindDeviceSucceed() {
        mForceBindDeviceView.showForceBindDeviceSucceed();
    }

    @Override
    public void forceBindDeviceFailed() {
        mForceBindDeviceView.showForceBindDeviceFailed();
    }
}
