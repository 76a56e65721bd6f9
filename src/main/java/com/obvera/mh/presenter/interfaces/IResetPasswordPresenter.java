/*
 * Resets a password by mobile or by email, each with a code and the new password. Both paths share
 * the same two callbacks.
 */
package com.obvera.mh.presenter.interfaces;

public interface IResetPasswordPresenter {
    public void resetPasswordByMobile(String mobile, String code, String password);

    public void resetPasswordByEmail(String email, String code, String password);

    public void resetPasswordSucceed();

    public void resetPasswordFailed(String message);
}
