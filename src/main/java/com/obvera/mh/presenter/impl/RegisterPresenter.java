/*
 * Registers an account either by mobile number or by email, each with a password and a validation
 * code, through one model, and reports the outcome to the view. Both registration paths end in the
 * same succeed and failed methods, so the callback alone does not show which path was used.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.RegisterModel;
import com.obvera.mh.logic.interfaces.IRegisterModel;
import com.obvera.mh.presenter.interfaces.IRegisterPresenter;
import com.obvera.mh.ui.interfaces.IRegisterView;

public class RegisterPresenter implements IRegisterPresenter {

    private IRegisterView mRegisterView;
    private IRegisterModel mRegisterModel;

    public RegisterPresenter(IRegisterView registerView){
        mRegisterView = registerView;
        mRegisterModel = new RegisterModel(this);
    }


    @Override
    public void registerWithMobileCodeToServer(String mobile, String password, String validCode) {
        // Arguments keep the order mobile, password, validCode and are not checked here.
        mRegisterModel.registerWithMobileCode(mobile,password,validCode);
    }

    @Override
    public void registerWithEmailCodeToServer(String email, String password, String validCode) {
            // Uses the same ordering as the mobile path, with email in place of mobile.
            mRegisterModel.registerWithEmailCode(email,password,validCode);
    }

    @Override
    public void registerSucceed() {
        mRegisterView.showRegisterSucceed();
    }

    @Override
    public void registerFailed(String error) {
        mRegisterView.showRegisterFailed(error);
    }
}
