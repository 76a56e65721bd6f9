/*
 * Asks whether an email exists; the answer arrives as the isExist flag on success.
 */
package com.obvera.mh.presenter.interfaces;

public interface ICheckEmailExistsPresenter {
    public void checkEmailExistsToServer(String email);

    public void checkEmailExistsSucceed(boolean isExist);

    public void checkEmailExistsFailed();
}
