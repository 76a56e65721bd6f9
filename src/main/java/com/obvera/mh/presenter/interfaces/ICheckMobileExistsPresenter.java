/*
 * Same shape as the email check: a mobile number goes in, and an isExist flag comes out on
 * success.
 */
package com.obvera.mh.presenter.interfaces;

public interface ICheckMobileExistsPresenter {
    public void checkMobileExistsToServer(String mobile);

    public void checkMobileExistsSucceed(boolean isExist);

    public void checkMobileExistsFailed();
}
