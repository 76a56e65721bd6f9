/*
 * Registers an account with a mobile number, password and SMS code, using the ServiceStore
 * mobile-registration call. On success it saves the user id, the mobile as username, the password
 * and an initialised-user flag to shared preferences before telling the presenter. register stores
 * the inputs so that a "token_expired" reply, which calls getToken, can be resent unchanged by
 * onGetTokenSucceed. A failed token refresh reports registration failure with an empty message.
 */
package com.obvera.mh.logic.impl;

import android.content.SharedPreferences;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IRegisterWithPhoneModel;
import com.obvera.mh.model.RegisterResult;
import com.obvera.mh.presenter.interfaces.IRegisterWithPhonePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterWithPhoneModel extends BaseHttpRequestModel implements IRegisterWithPhoneModel {

    private IRegisterWithPhonePresenter mIRegisterWithPhonePresenter;

    private RegisterResult mRegisterResult;

    private String mMobile;
    private String mPassword;
    private String mSmsCode;


    public RegisterWithPhoneModel(IRegisterWithPhonePresenter iRegisterWithPhonePresenter) {
        mIRegisterWithPhonePresenter = iRegisterWithPhonePresenter;
    }

    @Override
    public void register(String mobile, String password, String smsCode) {
        mMobile = mobile;
        mPassword = password;
        mSmsCode = smsCode;

        registerWithPhone();
    }

    @Override
    protected void onGetTokenSucceed() {
        // Resends the registration on every token success, without checking mGetTokenFlag.
        registerWithPhone();
    }

    @Override
    protected void onGetTokenFailed() {
        mIRegisterWithPhonePresenter.registerFailed("");
    }

    private void registerWithPhone(){
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        // The stored SMS code is passed in the code position of the mobile-registration call, with
        // the current token from MGlobal.
        serviceStore.registerWithMobile(MUtil.getUserAgent(),
                MGlobal.instance().getToken(), mMobile, mPassword, mSmsCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRegisterWithPhoneObserver);
    }

    private void saveUserData(RegisterResult registerResult) {
        SharedPreferences.Editor editor = SpUtils.editor;

        editor.putString("main_user_id", String.valueOf(registerResult.data.user_id));
        editor.putString("username", mMobile);
        editor.putString("password", mPassword);

        // Besides the id, username and password, this path also stores is_has_init_user as true.
        editor.putBoolean("is_has_init_user", true);

        editor.apply();
    }

    private Observer mRegisterWithPhoneObserver = new Observer<RegisterResult>() {
        @Override
        public void onCompleted() {
            // Null only while no reply has been stored; that is reported as failure with an empty
            // message.
            if (mRegisterResult == null){
                mIRegisterWithPhonePresenter.registerFailed("");
            } else if (mRegisterResult.error.isEmpty()){
                // Preferences are saved before the presenter is told, so the saved values are
                // already in memory by the time it reacts.
                saveUserData(mRegisterResult);
                mIRegisterWithPhonePresenter.registerSucceed();
            } else if (mRegisterResult.error.equals("token_expired")){
                // The value 5 is stored, but onGetTokenSucceed here does not read it.
                mGetTokenFlag = 5;
                getToken();
            } else {
                mIRegisterWithPhonePresenter.registerFailed(mRegisterResult.error);
            }
        }

        @Override
        public void onError(Throwable e) {
            // A transport or parse error is reported with an empty message, and no token retry
            // follows.
            mIRegisterWithPhonePresenter.registerFailed("");
        }

        @Override
        public void onNext(RegisterResult registerResult) {
            mRegisterResult = registerResult;
        }
    };
}
