/*
 * Callbacks for the outcome of a code check; only the failure path carries a message.
 */
package com.obvera.mh.ui.interfaces;

public interface ICheckCodeView {

    void showCheckCodeSucceed();

    void showCheckCodeFailed(String errorMessage);
}
