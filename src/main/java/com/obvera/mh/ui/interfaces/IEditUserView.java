/*
 * Callbacks for the outcome of editing a user, carrying no data either way.
 */
package com.obvera.mh.ui.interfaces;

public interface IEditUserView {
    void showEditUserSucceed();

    void showEditUserFailed();
}
