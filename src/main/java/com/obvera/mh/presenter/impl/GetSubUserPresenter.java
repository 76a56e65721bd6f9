/*
 * Loads the sub-user list through a model and forwards it, or a bare failure, to the view. The
 * model is built in the constructor with this presenter as its argument. The request takes no
 * arguments, so which list is fetched is not decided in this class.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetSubUserModel;
import com.obvera.mh.logic.interfaces.IGetSubUserModel;
import com.obvera.mh.model.SubUserListResult;
import com.obvera.mh.presenter.interfaces.IGetSubUserPresenter;
import com.obvera.mh.ui.interfaces.IGetSubUserView;

public class GetSubUserPresenter implements IGetSubUserPresenter {

    private IGetSubUserView mGetSubUserView;
    private IGetSubUserModel mGetSubUserModel;

    public GetSubUserPresenter(IGetSubUserView getSubUserView){
        this.mGetSubUserView = getSubUserView;
        this.mGetSubUserModel = new GetSubUserModel(this);
    }

    @Override
    public void getSubUserToServer() {
        mGetSubUserModel.getSubUser();
    }

    @Override
    public void getSubUserSucceed(SubUserListResult subUserListResult) {
        mGetSubUserView.showGetSubUserSucceed(subUserListResult);
    }

    @Override
    public void getSubUserFailed() {
        // No error text accompanies a failure.
        mGetSubUserView.showGetSubUserFailed();
    }
}
