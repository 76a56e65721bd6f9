/*
 * Forwards a request to set a side for a user's device to a model built here, then passes the
 * model's success or failure back to the view given to the constructor.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.SetSideModel;
import com.obvera.mh.logic.interfaces.ISetSideModel;
import com.obvera.mh.presenter.interfaces.ISetSidePresenter;
import com.obvera.mh.ui.interfaces.ISetSideView;

public class SetSidePresenter implements ISetSidePresenter{
    private ISetSideView mSetSideView;
    private ISetSideModel mSetSideModel;

    public SetSidePresenter(ISetSideView view){
        mSetSideView = view;
        mSetSideModel = new SetSideModel(this);
    }

    @Override
    public void setSideToServer(String userId, String deviceId, String side, int sleepNumber) {
        // All four values go to the model unchanged and in the same order; nothing is checked
        // here.
        mSetSideModel.setSide(userId,deviceId,side,sleepNumber);
    }

    @Override
    public void setSideSucceed() {
        mSetSideView.showSetSideSucceed();
    }

    @Override
    public void setSideFailed() {
        mSetSideView.showSetSideFailed();
    }
}
