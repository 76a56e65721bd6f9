/*
 * Callbacks for whether the reset password email was sent; a failure gives no reason.
 */
package com.obvera.mh.ui.interfaces;

public interface IForgetPasswordView {


    void showSendResetPasswordEmailSucceed();

    void showSendResetPasswordEmailFailed();
}
