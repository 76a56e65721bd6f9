/*
 * Takes no input; the success callback carries the isUserSyncData flag.
 */
package com.obvera.mh.presenter.interfaces;

public interface ICheckUserSyncDataPresenter {
    void checkUserSyncDataToServer();

    void checkUserSyncDataSucceed(boolean isUserSyncData);

    void checkUserSyncDataFailed();
}
