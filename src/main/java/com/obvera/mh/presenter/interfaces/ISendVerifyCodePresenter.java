/*
 * Sends a code to a mobile number or to an email, each with its own callbacks; only the email
 * failure carries a message.
 */
package com.obvera.mh.presenter.interfaces;

public interface ISendVerifyCodePresenter {
    public void sendMobileCodeToServer(String mobile, String type);

    public void sendMobileCodeSucceed();

    public void sendMobileCodeFailed();

    public void sendEmailCodeToServer(String email, String type);

    public void sendEmailCodeSucceed();

    public void sendEmailCodeFailed(String message);
}
