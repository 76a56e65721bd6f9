/*
 * Asks a model, created with this presenter as its argument, whether an email exists, and relays
 * the answer to the view. checkEmailExistsSucceed passes the boolean through, so both true and
 * false arrive as a successful check. checkEmailExistsFailed carries no detail.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.CheckEmailExistsModel;
import com.obvera.mh.logic.interfaces.ICheckEmailExistsModel;
import com.obvera.mh.presenter.interfaces.ICheckEmailExistsPresenter;
import com.obvera.mh.ui.interfaces.ICheckEmailExistsView;

public class CheckEmailExistsPresenter implements ICheckEmailExistsPresenter{

    private ICheckEmailExistsView mCheckEmailExistsView;
    private ICheckEmailExistsModel mCheckEmailExistsModel;

    public CheckEmailExistsPresenter(ICheckEmailExistsView checkEmailExistsView){
        mCheckEmailExistsView = checkEmailExistsView;
        mCheckEmailExistsModel = new CheckEmailExistsModel(this);
    }

    @Override
    public void checkEmailExistsToServer(String email) {
        mCheckEmailExistsModel.checkEmailExists(email);
    }

    @Override
    public void checkEmailExistsSucceed(boolean isExists) {
        mCheckEmailExistsView.checkEmailExistsSuccess(isExists);
    }

    @Override
    public void checkEmailExistsFailed() {
        mCheckEmailExistsView.checkEmailExistsFailed();
    }
}
