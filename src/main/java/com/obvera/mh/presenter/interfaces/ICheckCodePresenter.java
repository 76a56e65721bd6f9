/*
 * Two entry points check a code against either a mobile number or an email. They share one success
 * callback and one failure callback that carries a message.
 */
package com.obvera.mh.presenter.interfaces;

public interface ICheckCodePresenter {
    public void checkMobileCode(String mobile, String code, String type);

    public void checkEmailCode(String email, String code, String type);

    public void checkCodeSucceed();

    public void checkCodeFailed(String message);
}
