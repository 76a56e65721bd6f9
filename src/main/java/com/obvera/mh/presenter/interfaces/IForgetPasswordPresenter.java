/*
 * Requests a reset-password email for one address; neither callback carries data.
 */
package com.obvera.mh.presenter.interfaces;

public interface IForgetPasswordPresenter {
    public void sendResetPasswordEmailToServer(String email);

    public void sendResetPasswordEmailSucceed();

    public void sendResetPasswordEmailFailed();
}
