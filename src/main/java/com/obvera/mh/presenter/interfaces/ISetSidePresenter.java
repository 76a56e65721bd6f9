/*
 * Assigns a user to an int side of a device, passing the previous user id as well.
 */
package com.obvera.mh.presenter.interfaces;

public interface ISetSidePresenter {
    public void setSideToServer(String deviceId, String previousUserId, String userId, int side);

    public void setSideSucceed();

    public void setSideFailed();
}
