/*
 * Mediates between an IUserInfoView and a UserInfoModel for four account operations: creating,
 * modifying and deleting sub users, and fetching an upload token. The presenter builds the model
 * with itself as the model's way back. Each request method hands its arguments to the model in the
 * same order. Each result method calls the matching show method on the view, and the token case
 * passes its UploadTokenResult through. Besides the view and the model, the presenter keeps no
 * state.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.UserInfoModel;
import com.obvera.mh.logic.interfaces.IUserInfoModel;
import com.obvera.mh.model.UploadTokenResult;
import com.obvera.mh.presenter.interfaces.IUserInfoPresenter;
import com.obvera.mh.ui.interfaces.IUserInfoView;

public class UserInfoPresenter implements IUserInfoPresenter {
    private IUserInfoView mUserInfoView;
    private IUserInfoModel mUserInfoModel;

    public UserInfoPresenter(IUserInfoView userInfoView){
        this.mUserInfoView = userInfoView;
        // The view is set first, so any callback the model makes during its own construction
        // already has a view to reach.
        this.mUserInfoModel = new UserInfoModel(this);
    }

    @Override
    public void createSubUserToServer(String nick, String image, int sex, String height,String unite, String weight, String uniteWeight, String birthday) {
        // The arguments keep their positions, including unite and uniteWeight. Reordering the
        // interface parameters therefore means reordering this call as well.
        mUserInfoModel.createSubUser(nick, image, sex, height, unite, weight, uniteWeight, birthday);
    }

    @Override
    public void createSubUserSucceed() {
        mUserInfoView.showCreateSubUserSucceed();
    }

    @Override
    public void createSubUserFailed() {
        mUserInfoView.showCreateSubUserFailed();
    }

    @Override
    public void modifySubUserToServer(boolean self, String id, String nick, String image, int sex, String height, String unite, String weight, String uniteWeight, String birthday) {
        // The self flag and the id go to modifyUser unchanged. This presenter does not branch on
        // self, and the same model method serves both values.
        mUserInfoModel.modifyUser(self, id, nick, image, sex, height, unite, weight, uniteWeight, birthday);
    }

    @Override
    public void modifySubUserSucceed() {
        mUserInfoView.showModifySubUserSucceed();
    }

    @Override
    public void modifySubUserFailed() {
        mUserInfoView.showModifySubUserFailed();
    }

    @Override
    public void getUploadTokenToServer() {
        mUserInfoModel.getUploadToken();
    }

    @Override
    public void getUploadTokenSucceed(UploadTokenResult result) {
        // The same UploadTokenResult reference goes to the view, so the view sees whatever the
        // model built.
        mUserInfoView.showGetUploadTokenSucceed(result);
    }

    @Override
    public void getUploadTokenFailed() {
        mUserInfoView.showGetUploadTokenFailed();
    }

    @Override
    public void deleteSubUserToServer(String id) {
        mUserInfoModel.deleteSubUser(id);
    }

    @Override
    public void deleteSubUserSucceed() {
        mUserInfoView.showDeleteSubUserSucceed();
    }

    @Override
    public void deleteSubUserFailed() {
        mUserInfoView.showDeleteSubUserFailed();
    }
}
