/*
 * One registration path taking username, password and code; failure reports a message.
 */
package com.obvera.mh.presenter.interfaces;

public interface IRegisterWithPhonePresenter {
    public void registerToServer(String username, String password, String code);

    public void registerSucceed();

    public void registerFailed(String message);
}
