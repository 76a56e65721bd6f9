/*
 * Asks a model built with this presenter whether a mobile number exists and relays the result to
 * the view. A successful check passes its boolean on, and a failure carries no detail.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.CheckMobileExistsModel;
import com.obvera.mh.logic.interfaces.ICheckMobileExistsModel;
import com.obvera.mh.presenter.interfaces.ICheckMobileExistsPresenter;
import com.obvera.mh.ui.interfaces.ICheckMobileExistsView;

public class CheckMobileExistsPresenter implements ICheckMobileExistsPresenter{

    private ICheckMobileExistsView mCheckMobileExistsView;
    private ICheckMobileExistsModel mCheckMobileExistsModel;

    public CheckMobileExistsPresenter(ICheckMobileExistsView checkEmailExistsView){
        mCheckMobileExistsView = checkEmailExistsView;
        mCheckMobileExistsModel = new CheckMobileExistsModel(this);
    }

    @Override
    public void checkMobileExistsToServer(String email) {
        mCheckMobileExistsModel.checkMobileExists(email);
    }

    @Override
    public void checkMobileExistsSucceed(boolean isExists) {
        mCheckMobileExistsView.checkMobileExistsSuccess(isExists);
    }

    @Override
    public void checkMobileExistsFailed() {
        mCheckMobileExistsView.checkMobileExistsFailed();
    }
}
