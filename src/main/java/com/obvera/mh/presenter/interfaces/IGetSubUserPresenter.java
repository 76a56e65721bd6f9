/*
 * Takes no input and returns the sub user list as a SubUserListResult on success.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.SubUserListResult;

public interface IGetSubUserPresenter {
    public void getSubUserToServer();

    public void getSubUserSucceed(SubUserListResult subUserList);

    public void getSubUserFailed();
}
