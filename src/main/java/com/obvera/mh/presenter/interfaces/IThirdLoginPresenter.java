/*
 * Declares the login flow for third-party accounts: a request method plus callbacks for success,
 * which receives a LoginResult, and for failure.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.LoginResult;

public interface IThirdLoginPresenter {
    void loginToServer(String type, String nickName, String password, String headUrl, String authToken);

    void loginSucceed(LoginResult result);

    void loginFailed();
}
