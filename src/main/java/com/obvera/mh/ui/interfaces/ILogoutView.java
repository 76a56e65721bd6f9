/*
 * Callbacks for the outcome of logging out, carrying no data.
 */
package com.obvera.mh.ui.interfaces;

public interface ILogoutView {


    void showLogoutSucceed();

    void showLogoutFailed();
}
