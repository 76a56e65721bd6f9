/*
 * Sends a profile edit to a model built with this presenter. The fields are nick, avatar, an int
 * sex code, height and weight each with a unit string, and birthday, passed through in the same
 * order. Success and failure reach the view without data.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.EditUserModel;
import com.obvera.mh.logic.interfaces.IEditUserModel;
import com.obvera.mh.presenter.interfaces.IEditUserPresenter;
import com.obvera.mh.ui.interfaces.IEditUserView;

public class EditUserPresenter implements IEditUserPresenter{

    private IEditUserView mEditUserView;
    private IEditUserModel mEditUserModel;

    public EditUserPresenter(IEditUserView editUserView){
        mEditUserView = editUserView;
        mEditUserModel = new EditUserModel(this);
    }

    @Override
    public void editUserToServer(String nick, String avatar, int sex, String height, String heightUnit, String weight, String weightUnit, String birthday) {
        mEditUserModel.editUser(nick, avatar, sex, height, heightUnit, weight, weightUnit, birthday);
    }

    @Override
    public void editUserSucceed() {
        mEditUserView.showEditUserSucceed();
    }

    @Override
    public void editUserFailed() {
        mEditUserView.showEditUserFailed();
    }
}
