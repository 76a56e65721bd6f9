/*
 * Logs in with a username, a password and a type string. Success yields a LoginResult, and failure
 * yields a message.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.LoginResult;

public interface ILoginPresenter {
    public void loginToServer(String username, String password, String type);

    public void loginSucceed(LoginResult loginResult);

    public void loginFailed(String message);
}
