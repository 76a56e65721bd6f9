/*
 * Asks a model to unbind a device, identified by its mac value, from a user, and relays the
 * model's success or failure callback to the view.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.UnbindDeviceModel;
import com.obvera.mh.logic.interfaces.IUnbindDeviceModel;
import com.obvera.mh.presenter.interfaces.IUnbindDevicePresenter;
import com.obvera.mh.ui.interfaces.IUnbindDeviceView;

public class UnbindDevicePresenter implements IUnbindDevicePresenter{
    private IUnbindDeviceView mUnbindDeviceView;
    private IUnbindDeviceModel mUnbindDeviceModel;

    public UnbindDevicePresenter(IUnbindDeviceView view){
        mUnbindDeviceView = view;
        mUnbindDeviceModel = new UnbindDeviceModel(this);
    }

    @Override
    public void unBindDeviceToServer(String userId, String mac) {
        mUnbindDeviceModel.unBindDevice(userId,mac);
    }

    @Override
    public void unBindDeviceSucceed() {
        // The view methods share the presenter's names without a show prefix, unlike the other
        // presenters in this package.
        mUnbindDeviceView.unBindDeviceSucceed();
    }

    @Override
    public void unBindDeviceFailed() {
        mUnbindDeviceView.unBindDeviceFailed();
    }
}
