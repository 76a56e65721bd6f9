/*
 * Fetches the user's device remark data through a model and passes the result or an error string
 * to the view. The model is created in the constructor with this presenter as its argument. Each
 * of the three methods makes exactly one call, either to the model or to the view.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetUserDeviceMarkModel;
import com.obvera.mh.logic.interfaces.IGetUserDeviceMarkModel;
import com.obvera.mh.model.UserDeviceMarkResult;
import com.obvera.mh.presenter.interfaces.IGetUserDeviceMarkPresenter;
import com.obvera.mh.ui.interfaces.IGetUserDeviceMarkView;

public class GetUserDeviceMarkPresenter implements IGetUserDeviceMarkPresenter {

    private IGetUserDeviceMarkView mGetUserDeviceMarkView;
    private IGetUserDeviceMarkModel mGetUserDeviceMarkModel;

    public GetUserDeviceMarkPresenter(IGetUserDeviceMarkView getUserDeviceMarkView){
        this.mGetUserDeviceMarkView = getUserDeviceMarkView;
        this.mGetUserDeviceMarkModel = new GetUserDeviceMarkModel(this);
    }

    @Override
    public void getUserDeviceMarkToServer() {
        // The request carries no arguments; it maps onto the model's getUserDeviceRemarkToServer.
        mGetUserDeviceMarkModel.getUserDeviceRemarkToServer();
    }

    @Override
    public void getUserDeviceMarkSucceed(UserDeviceMarkResult getUserDeviceMarkResult) {
        mGetUserDeviceMarkView.showGetUserDeviceRemarkSucceed(getUserDeviceMarkResult);
    }

    @Override
    public void getUserDeviceMarkFailed(String error) {
        // The error string is forwarded unchanged, so the view decides how to show null or empty
        // text.
        mGetUserDeviceMarkView.showGetUserDeviceRemarkFailed(error);
    }
}
