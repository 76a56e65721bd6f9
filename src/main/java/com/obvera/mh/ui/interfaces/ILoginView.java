/*
 * Callbacks for a login attempt: a LoginResult on success, and a message string on failure.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.LoginResult;

public interface ILoginView {

    void showLoginSucceed(LoginResult loginResult);
    void showLoginFailed(String message);
}
