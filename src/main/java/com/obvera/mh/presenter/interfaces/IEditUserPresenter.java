/*
 * Edits one user by id. Height and weight each come with their own unit string, and the callbacks
 * carry nothing.
 */
package com.obvera.mh.presenter.interfaces;

public interface IEditUserPresenter {
    public void editUserToServer(String id, String nick, int sex, String height, String heightUnit, String weight, String weightUnit, String birthday);

    public void editUserSucceed();

    public void editUserFailed();
}
