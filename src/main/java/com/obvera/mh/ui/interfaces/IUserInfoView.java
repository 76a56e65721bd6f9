/*
 * Four independent outcome pairs: an upload token fetch, whose success carries an
 * UploadTokenResult, plus creating, modifying and deleting a sub user, which carry no data.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.UploadTokenResult;

public interface IUserInfoView {


    void showGetUploadTokenSucceed(UploadTokenResult tokenResult);

    void showGetUploadTokenFailed();

    void showCreateSubUserSucceed();
    void showCreateSubUserFailed();

    void showModifySubUserSucceed();

    void showModifySubUserFailed();

    void showDeleteSubUserSucceed();

    void showDeleteSubUserFailed();
}
