/*
 * Connects an IUpdateUserExtraColumnView to an UpdateUserExtraColumnModel that the presenter
 * creates itself. updateUserExtraColumnToServer passes language, timezone, longitude and latitude
 * to the model, and the success and failure methods each relay to the matching show method on the
 * view. The model is given this presenter, which is how it can reach those two methods.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.UpdateUserExtraColumnModel;
import com.obvera.mh.logic.interfaces.IUpdateUserExtraColumnModel;
import com.obvera.mh.presenter.interfaces.IUpdateUserExtraColumnPresenter;
import com.obvera.mh.ui.interfaces.IUpdateUserExtraColumnView;

public class UpdateUserExtraColumnPresenter implements IUpdateUserExtraColumnPresenter {
    private IUpdateUserExtraColumnView mUpdateUserExtraColumnView;
    private IUpdateUserExtraColumnModel mUpdateUserExtraColumnModel;

    public UpdateUserExtraColumnPresenter(IUpdateUserExtraColumnView updateUserExtraColumnView) {
        this.mUpdateUserExtraColumnView = updateUserExtraColumnView;
        // The view field is assigned before the model is built, so a callback made while the model
        // is being constructed would already find the view set.
        this.mUpdateUserExtraColumnModel = new UpdateUserExtraColumnModel(this);
    }

    @Override
    public void updateUserExtraColumnToServer(String language, String timezone, String longitude, String latitude) {
        // The four strings keep their order and are not checked, so null or empty values reach the
        // model unchanged.
        mUpdateUserExtraColumnModel.updateUserExtraColumn(language, timezone, longitude, latitude);
    }

    @Override
    public void updateUserExtraColumnSucceed() {
        mUpdateUserExtraColumnView.showUpdateUserExtraColumnSucceed();
    }

    @Override
    public void updateUserExtraColumnFailed() {
        mUpdateUserExtraColumnView.showUpdateUserExtraColumnFailed();
    }
}
