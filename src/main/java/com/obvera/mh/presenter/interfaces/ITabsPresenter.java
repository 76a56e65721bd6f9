/*
 * Sends latitude and longitude as doubles, latitude first, and the callbacks carry nothing.
 */
package com.obvera.mh.presenter.interfaces;

//上传用户的定位信息
public interface ITabsPresenter {
    public void uploadLocationToServer(double lat, double lon);

    public void uploadLocationSucceed();

    public void uploadLocationFailed();
}
