/*
 * Declares sub-user management (create, delete, modify) and fetching an upload token. Each request
 * method is paired with a succeed and a failed callback. Only the token success callback carries
 * data, an UploadTokenResult, and modification takes an extra isSelf flag ahead of the same
 * profile fields used for creation.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.UploadTokenResult;

/**
 * 用户信息, 子用户管理
 */
public interface IUserInfoPresenter {
    void createSubUserToServer(String sessionToken, String name, int sex, String avatar,
                               String height, String weight, String birthday, String remark);

    void createSubUserSucceed();

    void createSubUserFailed();

    void deleteSubUserToServer(String id);

    void deleteSubUserSucceed();

    void deleteSubUserFailed();

    void modifySubUserToServer(boolean isSelf, String sessionToken, String id, String name, int sex, String avatar,
                               String height, String weight, String birthday, String remark);

    void modifySubUserSucceed();

    void modifySubUserFailed();

    void getUploadTokenToServer();

    void getUploadTokenSucceed(UploadTokenResult uploadTokenResult);

    void getUploadTokenFailed();

}
