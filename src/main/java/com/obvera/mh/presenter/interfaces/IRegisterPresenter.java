/*
 * Registers by mobile code or by email code with identical parameters. Both paths share one
 * success callback and one failure callback that carries a message.
 */
package com.obvera.mh.presenter.interfaces;

public interface IRegisterPresenter {
    public void registerWithMobileCodeToServer(String username, String password, String code);

    public void registerWithEmailCodeToServer(String username, String password, String code);

    public void registerSucceed();

    public void registerFailed(String message);
}
