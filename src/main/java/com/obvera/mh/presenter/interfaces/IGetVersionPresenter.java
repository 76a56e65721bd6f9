/*
 * Version request with no input. Success and failure both carry a String, either the version or a
 * message.
 */
package com.obvera.mh.presenter.interfaces;

public interface IGetVersionPresenter {
    /**
     * 获取版本号
     */
    public void getVersionToServer();
    /**
     * 获取版本成功
     */
    public  void  getVersionSucceed(String version);
    /**
     * 获取版本失败
     */
    public void   getVersionFailed(String msg);

}
