/*
 * Sends a reset-password email request through a model and reports success or failure to the view.
 * The constructor stores the view and creates a new model with this presenter as its argument, and
 * the two result methods pass straight through to the view with no extra state.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.ForgetPasswordModel;
import com.obvera.mh.logic.interfaces.IForgetPasswordModel;
import com.obvera.mh.presenter.interfaces.IForgetPasswordPresenter;
import com.obvera.mh.ui.interfaces.IForgetPasswordView;

public class ForgetPasswordPresenter implements IForgetPasswordPresenter {

    private IForgetPasswordView mForgetPasswordView;
    private IForgetPasswordModel mForgetPasswordModel;

    public ForgetPasswordPresenter(IForgetPasswordView forgetPasswordView){
        this.mForgetPasswordView = forgetPasswordView;
        // Each presenter gets its own model, built with this presenter as its only argument.
        mForgetPasswordModel = new ForgetPasswordModel(this);
    }

    @Override
    public void sendResetPasswordEmailToServer(String email) {
        // The email string goes to the model as given, with no format check here.
        mForgetPasswordModel.sendResetPasswordEmail(email);
    }

    @Override
    public void sendResetPasswordEmailSucceed() {
        mForgetPasswordView.showSendResetPasswordEmailSucceed();
    }

    @Override
    public void sendResetPasswordEmailFailed() {
        mForgetPasswordView.showSendResetPasswordEmailFailed();
    }
}
