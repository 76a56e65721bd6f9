/*
 * Resets a password through one model, either by mobile number with an SMS code or by email with a
 * token, and reports the outcome to the view. Both reset paths end in the same succeed and failed
 * methods. The model is created in the constructor with this presenter as its argument.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.ResetPasswordModel;
import com.obvera.mh.logic.interfaces.IResetPasswordModel;
import com.obvera.mh.presenter.interfaces.IResetPasswordPresenter;
import com.obvera.mh.ui.interfaces.IResetPasswordView;

public class ResetPasswordPresenter implements IResetPasswordPresenter{

    private IResetPasswordView mResetPasswordView;
    private IResetPasswordModel mResetPasswordModel;

    public ResetPasswordPresenter(IResetPasswordView resetPasswordView){
        this.mResetPasswordView = resetPasswordView;
        this.mResetPasswordModel = new ResetPasswordModel(this);
    }

    @Override
    public void resetPasswordByMobile(String mobile, String sms, String newPassword) {
        // Argument order is mobile, sms, newPassword, matching the model call; the new password
        // comes last in both reset paths.
        mResetPasswordModel.resetPasswordByMobile(mobile,sms,newPassword);
    }

    @Override
    public void resetPasswordByEmail(String email, String token, String newPassword) {
        // Same shape as the mobile path, with a token in place of the SMS code.
        mResetPasswordModel.resetPasswordByEmail(email,token,newPassword);
    }

    @Override
    public void resetPasswordSucceed() {
        mResetPasswordView.showResetPasswordSucceed();
    }

    @Override
    public void resetPasswordFailed(String error) {
        // The error string is forwarded unchanged.
        mResetPasswordView.showResetPasswordFailed(error);
    }
}
