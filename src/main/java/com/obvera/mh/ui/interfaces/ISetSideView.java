/*
 * Callbacks for the outcome of setting a side, with no payload.
 */
package com.obvera.mh.ui.interfaces;

public interface ISetSideView {

    void showSetSideSucceed();

    void showSetSideFailed();
}
