/*
 * Loads the user's devices as an ordered map through a model, forwards the map or a failure to the
 * view, and lets the caller cancel the request. The model is built in the constructor with this
 * presenter. Requests and cancellation go to the model, and outcomes go to the view.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetUserDeviceModel;
import com.obvera.mh.logic.interfaces.IGetUserDeviceModel;
import com.obvera.mh.model.UserDevice;
import com.obvera.mh.presenter.interfaces.IGetUserDevicePresenter;
import com.obvera.mh.ui.interfaces.IGetUserDeviceView;

import java.util.LinkedHashMap;

public class GetUserDevicePresenter implements IGetUserDevicePresenter {

    private IGetUserDeviceView mGetUserDeviceView;
    /**
     * Holds the GetUserDeviceModel created in the constructor; both the fetch and the cancel go
     * through it.
     */
    private IGetUserDeviceModel mGetDeviceUserModel;

    public GetUserDevicePresenter(IGetUserDeviceView getUserDeviceView){
        this.mGetUserDeviceView = getUserDeviceView;
        this.mGetDeviceUserModel = new GetUserDeviceModel(this);
    }

    @Override
    public void getUserDeviceToServer() {
        mGetDeviceUserModel.getUserDevice();
    }

    @Override
    public void getUserDeviceSucceed(LinkedHashMap<String, UserDevice> deviceUserMap) {
        // A LinkedHashMap keeps insertion order, so the view sees the string-keyed devices in the
        // order the map was filled.
        mGetUserDeviceView.showGetUserDeviceSucceed(deviceUserMap);
    }

    @Override
    public void getUserDeviceFailed() {
        mGetUserDeviceView.showGetUserDeviceFailed();
    }

    @Override
    public void cancelGetUserDevice() {
        // No state is kept here, so a result that reaches this presenter after a cancel is still
        // forwarded to the view.
        mGetDeviceUserModel.cancelGetUserDevice();
    }
}
