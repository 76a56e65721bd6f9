/*
 * Passes login credentials and a device string to a model and forwards the login result or an
 * error string to the view. The model is created in the constructor with this presenter as its
 * argument.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.LoginModel;
import com.obvera.mh.logic.interfaces.ILoginModel;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.presenter.interfaces.ILoginPresenter;
import com.obvera.mh.ui.interfaces.ILoginView;

public class LoginPresenter implements ILoginPresenter{

    private ILoginView mILoginView;

    private ILoginModel mILoginModel;

    public LoginPresenter(ILoginView iLoginView){
        this.mILoginView = iLoginView;
        this.mILoginModel = new LoginModel(this);
    }

    @Override
    public void loginToServer(String account,String password,String mobileDevice) {
        // account, password and mobileDevice go to the model in the same order and are not checked
        // here.
        mILoginModel.login(account,password,mobileDevice);
    }

    @Override
    public void loginSucceed(LoginResult loginResult) {
        // The whole LoginResult is forwarded; the presenter stores nothing from it.
        mILoginView.showLoginSucceed(loginResult);
    }

    @Override
    public void loginFailed(String error) {
        mILoginView.showLoginFailed(error);
    }

}
