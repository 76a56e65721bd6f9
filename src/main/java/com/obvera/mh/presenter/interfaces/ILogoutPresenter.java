/*
 * Logout request with no input, and callbacks that carry nothing.
 */
package com.obvera.mh.presenter.interfaces;

public interface ILogoutPresenter {
    public void logoutToServer();

    public void logoutSucceed();

    public void logoutFailed();
}
