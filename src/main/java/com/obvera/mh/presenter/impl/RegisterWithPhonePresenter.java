/*
 * Registers with a phone number, password and SMS code through a model and reports success or an
 * error string to the view. The model is created in the constructor with this presenter as its
 * argument. The result methods call the view's phone-specific show methods.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.RegisterWithPhoneModel;
import com.obvera.mh.logic.interfaces.IRegisterWithPhoneModel;
import com.obvera.mh.presenter.interfaces.IRegisterWithPhonePresenter;
import com.obvera.mh.ui.interfaces.IRegisterWithPhoneView;

public class RegisterWithPhonePresenter implements IRegisterWithPhonePresenter{

    private IRegisterWithPhoneView mIRegisterWithPhoneView;
    private IRegisterWithPhoneModel mIRegisterWithPhoneModel;

    public RegisterWithPhonePresenter(IRegisterWithPhoneView iRegisterWithPhoneView){
        this.mIRegisterWithPhoneView = iRegisterWithPhoneView;
        this.mIRegisterWithPhoneModel = new RegisterWithPhoneModel(this);
    }

    @Override
    public void registerToServer(String tel, String password, String sms) {
        // tel, password and sms are passed in that order, and the model's register receives the
        // same order.
        mIRegisterWithPhoneModel.register(tel,password,sms);
    }

    @Override
    public void registerSucceed() {
        mIRegisterWithPhoneView.showRegisterWithPhoneSucceed();
    }

    @Override
    public void registerFailed(String error) {
        // The error string goes through unchanged.
        mIRegisterWithPhoneView.showRegisterWithPhoneFailed(error);
    }

}
