/*
 * Declares a request that sends two key/value pairs of user attributes, with success and failure
 * callbacks.
 */
package com.obvera.mh.presenter.interfaces;

/**
 * Description:设置用户的额外属性,如身高,体重
 */

public interface IUpdateUserExtraColumnPresenter {
    void updateUserExtraColumnToServer(String key1, String value1, String key2, String value2);

    void updateUserExtraColumnSucceed();

    void updateUserExtraColumnFailed();
}
