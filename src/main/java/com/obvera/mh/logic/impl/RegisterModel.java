/*
 * Registers an account either by mobile number or by email, each with a password and verification
 * code. On success it saves the new user id, username and password to shared preferences, then
 * tells the presenter. Both paths share one observer and one result field. The path in use is
 * marked in mGetTokenFlag as 54 (mobile) or 55 (email), set just before each request is sent. That
 * flag lets a "token_expired" reply be retried without setting it again, and lets saveUserData
 * choose the username.
 */
package com.obvera.mh.logic.impl;

import android.content.SharedPreferences;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IRegisterModel;
import com.obvera.mh.model.RegisterResult;
import com.obvera.mh.presenter.interfaces.IRegisterPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterModel extends BaseHttpRequestModel implements IRegisterModel {

    private IRegisterPresenter mRegisterPresenter;

    private RegisterResult mRegisterResult;

    /**
     * A call sets only the field for its own path, mobile or email; the other keeps any earlier
     * value.
     */
    private String mMobile;
    private String mEmail;
    private String mPassword;
    private String mCode;

    public RegisterModel(IRegisterPresenter registerPresenter) {
        mRegisterPresenter = registerPresenter;
    }

    @Override
    public void registerWithMobileCode(String mobile, String password, String code) {
        mMobile = mobile;
        mPassword = password;
        mCode = code;

        registerWithMobile();
    }

    @Override
    public void registerWithEmailCode(String email, String password, String code) {
        mEmail = email;
        mPassword = password;
        mCode = code;

        registerWithEmail();
    }

    // Token retry flags: 54 = mobile registration, 55 = email registration
    @Override
    protected void onGetTokenSucceed() {
        switch (mGetTokenFlag) {
            case 54:
                registerWithMobile();
                break;
            case 55:
                registerWithEmail();
                break;
        }
    }

    @Override
    protected void onGetTokenFailed() {
        // Both registration paths report the same failure with an empty message; any other flag
        // makes no presenter call.
        switch (mGetTokenFlag) {
            case 54:
            case 55:
                mRegisterPresenter.registerFailed("");
                break;
        }
    }

    private void registerWithMobile() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        // Set here, not in the observer, so that a retry through onGetTokenSucceed and
        // saveUserData both know this is the mobile path.
        mGetTokenFlag = 54;

        serviceStore.registerWithMobile(MUtil.getUserAgent(),
                MGlobal.instance().getToken(), mMobile, mPassword, mCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRegisterObserver);
    }

    private void registerWithEmail() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        // Marks the email path for the same retry and username choice.
        mGetTokenFlag = 55;

        serviceStore.registerWithEmail(MUtil.getUserAgent(),
                MGlobal.instance().getToken(), mEmail, mPassword, mCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRegisterObserver);
    }

    private Observer mRegisterObserver = new Observer<RegisterResult>() {
        @Override
        public void onCompleted() {
            if (mRegisterResult == null) {
                mRegisterPresenter.registerFailed("");
            } else if (mRegisterResult.error.isEmpty()){
                saveUserData();
                mRegisterPresenter.registerSucceed();
            } else if (mRegisterResult.error.equals("token_expired")) {
                // No flag is set here, because registerWithMobile or registerWithEmail already set
                // it before sending.
                getToken();
            } else {
                mRegisterPresenter.registerFailed(mRegisterResult.error);
            }
        }

        @Override
        public void onError(Throwable e) {
            mRegisterPresenter.registerFailed("");
        }

        @Override
        public void onNext(RegisterResult registerResult) {
            mRegisterResult = registerResult;
        }
    };

    private void saveUserData() {
        SharedPreferences.Editor editor = SpUtils.editor;

        // After registerWithEmailCode the flag is 55, so the email becomes the username; after
        // registerWithMobileCode it is 54, so the mobile is used.
        String username = mGetTokenFlag == 55 ? mEmail : mMobile;

        editor.putString("main_user_id", String.valueOf(mRegisterResult.data.user_id));
        editor.putString("username", username);
        editor.putString("password", mPassword);

        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting a result.
        editor.apply();
    }
}
