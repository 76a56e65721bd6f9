/*
 * Callbacks for registration; only the failure path carries a message.
 */
package com.obvera.mh.ui.interfaces;

public interface IRegisterView {

    void showRegisterSucceed();
    void showRegisterFailed(String message);
}
