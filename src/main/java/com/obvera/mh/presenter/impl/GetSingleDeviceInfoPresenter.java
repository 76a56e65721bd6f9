/*
 * Requests information for one device through a model and forwards the full result or an error
 * string to the view. The constructor stores the view and builds the model with this presenter.
 * Requests go to the model and outcomes go to the view, with nothing stored in between.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetSingleDeviceInfoModel;
import com.obvera.mh.logic.interfaces.IGetSingleDeviceInfoModel;
import com.obvera.mh.model.DeviceInfoResult;
import com.obvera.mh.presenter.interfaces.IGetSingleDeviceInfoPresenter;
import com.obvera.mh.ui.interfaces.IGetSingleDeviceInfoView;

public class GetSingleDeviceInfoPresenter implements IGetSingleDeviceInfoPresenter {

    private IGetSingleDeviceInfoView mGetSingleDeviceInfoView;
    private IGetSingleDeviceInfoModel mGetSingleDeviceInfoModel;

    public GetSingleDeviceInfoPresenter(IGetSingleDeviceInfoView getSingleDeviceInfoView){
        this.mGetSingleDeviceInfoView = getSingleDeviceInfoView;
        this.mGetSingleDeviceInfoModel = new GetSingleDeviceInfoModel(this);
    }

    @Override
    public void getSingleDeviceInfoToServer(String deviceInfo) {
        // The deviceInfo string is handed to the model's getSingleDeviceToServer exactly as
        // received.
        mGetSingleDeviceInfoModel.getSingleDeviceToServer(deviceInfo);
    }

    @Override
    public void getSingleDeviceInfoSucceed(DeviceInfoResult result) {
        // The whole DeviceInfoResult is passed on, unlike presenters that unwrap a nested data
        // part first.
        mGetSingleDeviceInfoView.showGetSingleDeviceInfoSucceed(result);
    }

    @Override
    public void getSingleDeviceInfoFailed(String error) {
        mGetSingleDeviceInfoView.showGetSingleDeviceInfoFailed(error);
    }
}
