/*
 * Asks a model, created with this presenter as its argument, to check user sync data. The request
 * takes no arguments. The success callback hands the view a boolean, and a failure reaches the
 * view with no detail, so the view can tell a completed check with a negative answer from a failed
 * one.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.CheckUserSyncDataModel;
import com.obvera.mh.logic.interfaces.ICheckUserSyncDataModel;
import com.obvera.mh.presenter.interfaces.ICheckUserSyncDataPresenter;
import com.obvera.mh.ui.interfaces.ICheckUserSyncDataView;

public class CheckUserSyncDataPresenter implements ICheckUserSyncDataPresenter{

    private ICheckUserSyncDataView mCheckUserSyncDataView;
    private ICheckUserSyncDataModel mCheckUserSyncDataModel;

    public CheckUserSyncDataPresenter(ICheckUserSyncDataView checkUserSyncDataView){
        mCheckUserSyncDataView = checkUserSyncDataView;
        mCheckUserSyncDataModel = new CheckUserSyncDataModel(this);
    }

    @Override
    public void checkUserSyncDataToServer() {
        mCheckUserSyncDataModel.checkUserSyncData();
    }

    @Override
    public void checkUserSyncDataSucceed(boolean isSync) {
        mCheckUserSyncDataView.showCheckUserSyncDataSucceed(isSync);
    }

    @Override
    public void checkUserSyncDataFailed() {
        mCheckUserSyncDataView.showCheckUserSyncDataFailed();
    }
}
