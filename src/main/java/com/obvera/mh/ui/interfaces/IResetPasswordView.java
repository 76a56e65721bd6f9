/*
 * Callbacks for resetting a password; a failure passes an error message.
 */
package com.obvera.mh.ui.interfaces;

public interface IResetPasswordView {

    void showResetPasswordSucceed();
    void showResetPasswordFailed(String errorMsg);
}
