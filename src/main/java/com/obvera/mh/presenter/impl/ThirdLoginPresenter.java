/*
 * Passes a login made with an outside account type to a model and returns the outcome to the view.
 * On success the view receives the LoginResult from the model; on failure it is told with no
 * detail.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.ThirdLoginModel;
import com.obvera.mh.logic.interfaces.IThirdLoginModel;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.presenter.interfaces.IThirdLoginPresenter;
import com.obvera.mh.ui.interfaces.IThirdLoginView;

public class ThirdLoginPresenter implements IThirdLoginPresenter {
    private IThirdLoginView mIThirdLoginView;
    private IThirdLoginModel mIThirdLoginModel;

    public ThirdLoginPresenter(IThirdLoginView thirdLoginView){
        mIThirdLoginView = thirdLoginView;
        mIThirdLoginModel = new ThirdLoginModel(this);
    }

    @Override
    public void loginToServer(String type, String openId, String nickName, String headerUrl, String deviceId) {
        // All five values reach the model in the caller's order without checks.
        mIThirdLoginModel.login(type,openId,nickName,headerUrl,deviceId);
    }

    @Override
    public void loginSucceed(LoginResult loginResult) {
        mIThirdLoginView.showThirdLoginSucceed(loginResult);
    }

    @Override
    public void loginFailed() {
        mIThirdLoginView.showThirdLoginFailed();
    }
}
