/*
 * Callbacks for updating a user extra column, with no payload either way.
 */
package com.obvera.mh.ui.interfaces;

public interface IUpdateUserExtraColumnView {

    void showUpdateUserExtraColumnSucceed();
    void showUpdateUserExtraColumnFailed();
}
