/*
 * Callbacks for a sync data check; success carries whether the user has sync data.
 */
package com.obvera.mh.ui.interfaces;

public interface ICheckUserSyncDataView {

    void showCheckUserSyncDataSucceed(boolean hasSyncData);

    void showCheckUserSyncDataFailed();
}
