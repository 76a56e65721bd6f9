/*
 * Separate outcome pairs for mobile and email codes; only the email failure carries an error
 * string.
 */
package com.obvera.mh.ui.interfaces;

public interface ISendVerifyCodeView {

    void showSendMobileCodeSucceed();
    void showSendMobileCodeFailed();

    void showSendEmailCodeSucceed();
    void showSendEmailCodeFailed(String error);
}
