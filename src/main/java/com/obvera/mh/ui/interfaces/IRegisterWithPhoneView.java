/*
 * Callbacks for phone registration; only the failure path carries a message.
 */
package com.obvera.mh.ui.interfaces;

public interface IRegisterWithPhoneView {

    void showRegisterWithPhoneSucceed();

    void showRegisterWithPhoneFailed(String message);
}
