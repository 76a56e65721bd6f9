/*
 * Fetches a force-bind notice through a model and passes its data part, or a bare failure signal,
 * to the view. The constructor stores the view and creates the model with this presenter as its
 * argument. Requests go to the model and outcomes go to the view, with nothing kept in between.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetDeviceForceBindNoticeModel;
import com.obvera.mh.logic.interfaces.IGetDeviceForceBindNoticeModel;
import com.obvera.mh.model.DeviceForceBindNoticeResult;
import com.obvera.mh.presenter.interfaces.IGetDeviceForceBindNoticePresenter;
import com.obvera.mh.ui.interfaces.IGetDeviceForceBindNoticeView;

public class GetDeviceForceBindNoticePresenter implements IGetDeviceForceBindNoticePresenter{

    private IGetDeviceForceBindNoticeView mGetDeviceForceBindStatusView;
    private IGetDeviceForceBindNoticeModel mGetDeviceForceBindStatusModel;

    public GetDeviceForceBindNoticePresenter(IGetDeviceForceBindNoticeView getDeviceForceBindStatusView){
        this.mGetDeviceForceBindStatusView = getDeviceForceBindStatusView;
        this.mGetDeviceForceBindStatusModel = new GetDeviceForceBindNoticeModel(this);
    }

    @Override
    public void getDeviceForceBindNoticeToServer() {
        mGetDeviceForceBindStatusModel.getDeviceForceBindNotice();
    }

    @Override
    public void getDeviceForceBindNoticeSucceed(DeviceForceBindNoticeResult.Data data) {
        mGetDeviceForceBindStatusView.showDeviceForceBindNoticeSucceed(data);
    }

    @Override
    public void getDeviceForceBindNoticeFailed() {
        // Failure carries no message, so the view can only show a generic failure.
        mGetDeviceForceBindStatusView.showDeviceForceBindNoticeFailed();
    }
}
