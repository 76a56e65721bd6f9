/*
 * Fetches a version String and takes no input. Failure carries nothing, and a separate method
 * cancels the request.
 */
package com.obvera.mh.presenter.interfaces;

public interface IGetAntiSnoreVersionPresenter {
    public void getAntiSnoreVersionToServer();

    public void getAntiSnoreVersionSucceed(String version);

    public void getAntiSnoreVersionFailed();

    //上传文件的时候，取消校验固件
    public void cancelGetAntiSnoreVersion();
}
