/*
 * Two device operations, each a request plus success and failure callbacks with no payload.
 * exchangeSide needs only a device id, while removeUserForSide takes four ids.
 */
package com.obvera.mh.presenter.interfaces;

public interface IDeviceOperationPresenter {
    public void exchangeSideToServer(String deviceId);

    public void exchangeSideSucceed();

    public void exchangeSideFailed();

    public void removeUserForSideToServer(String deviceId, String userId, String selfId, String pairId);

    public void removeUserForSideSucceed();

    public void removeUserForSideFailed();
}
