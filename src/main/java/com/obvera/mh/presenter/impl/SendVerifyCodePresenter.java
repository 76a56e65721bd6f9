/*
 * Relays verification-code requests from a screen to a model, and the model's replies back to that
 * screen, for both mobile and email codes. The model calls the Succeed and Failed methods here,
 * and each forwards one-to-one to the view.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.SendVerifyCodeMobile;
import com.obvera.mh.logic.interfaces.ISendVerifyCodeModel;
import com.obvera.mh.presenter.interfaces.ISendVerifyCodePresenter;
import com.obvera.mh.ui.interfaces.ISendVerifyCodeView;

public class SendVerifyCodePresenter implements ISendVerifyCodePresenter {

    private ISendVerifyCodeView mVerifyView;
    private ISendVerifyCodeModel mVerifyModel;

    public SendVerifyCodePresenter(ISendVerifyCodeView view) {
        mVerifyView = view;
        // The model receives this presenter as its callback target. The view is stored first, so
        // it is already in place when a reply comes back.
        mVerifyModel = new SendVerifyCodeMobile(this);
    }

    @Override
    public void sendMobileCodeToServer(String mobile, String useType) {
        mVerifyModel.sendMobileCode(mobile, useType);
    }

    @Override
    public void sendMobileCodeSucceed() {
        mVerifyView.showSendMobileCodeSucceed();
    }

    @Override
    public void sendMobileCodeFailed() {
        mVerifyView.showSendMobileCodeFailed();
    }

    @Override
    public void sendEmailCodeToServer(String email, String useType) {
        mVerifyModel.sendEmailCode(email, useType);
    }

    @Override
    public void sendEmailCodeSucceed() {
        mVerifyView.showSendEmailCodeSucceed();
    }

    @Override
    public void sendEmailCodeFailed(String context) {
        // Only the email failure carries a message text; the mobile failure passes nothing to the
        // view.
        mVerifyView.showSendEmailCodeFailed(context);
    }
}
