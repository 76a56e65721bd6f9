/*
 * Callbacks delivering a SubUserListResult on success, and nothing on failure.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.SubUserListResult;

public interface IGetSubUserView {

    void showGetSubUserSucceed(SubUserListResult listResult);
    void showGetSubUserFailed();

}
