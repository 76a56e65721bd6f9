/*
 * Callbacks for a third login: a LoginResult on success and, unlike ILoginView, no message on
 * failure.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.LoginResult;

public interface IThirdLoginView {

    void showThirdLoginSucceed(LoginResult loginResult);
    void showThirdLoginFailed();
}
