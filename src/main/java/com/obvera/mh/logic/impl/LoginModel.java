/*
 * Logs a user in with an id, password and device string. On success it saves the login way and
 * session id, sets a JPush alias to the user id and notifies the presenter. If the server answers
 * "has_login", it logs out of the Ralvitra SDK and sends a logout request; a successful logout
 * sends the login again, so one attempt can run login, logout, login. A "token_expired" reply in
 * either step sets mGetTokenFlag to 1 or 2 and calls getToken, and onGetTokenSucceed resends the
 * matching request. Any token failure is reported as a login failure.
 */
package com.obvera.mh.logic.impl;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.obvera.mh.app.AppContext;
import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ILoginModel;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.ILoginPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginModel extends BaseHttpRequestModel implements ILoginModel {

    private ILoginPresenter mILoginPresenter;

    private LoginResult mLoginResult;
    private StatusResult mStatusResult;

    /**
     * Declared in this class, so the switch in onGetTokenSucceed and the two observers use this
     * field, not one of the same name in the base class.
     */
    private int mGetTokenFlag;
    /**
     * The credentials are kept in fields so that token retries and the has_login logout-then-login
     * path can resend them unchanged.
     */
    private String mUserId;
    private String mPassword;
    private String mMobileDevice;


    public LoginModel(ILoginPresenter iLoginPresenter){
        mILoginPresenter = iLoginPresenter;
    }

    @Override
    public void login(String userId, String password, String mobileDevice) {
        mUserId = userId;
        mPassword = password;
        mMobileDevice = mobileDevice;

        loginForRetrofit();
    }

    // Token retry flags: 1 = login, 2 = logout
    @Override
    protected void onGetTokenSucceed() {
        switch (mGetTokenFlag){
            case 1:
                loginForRetrofit();
                break;
            case 2:
                logoutForRetrofit();
                break;
        }
    }

    @Override
    protected void onGetTokenFailed() {
        // Reported as a login failure whichever flag is set, even when the token was being
        // refreshed for the logout step.
        mILoginPresenter.loginFailed("");
    }

    private void loginForRetrofit(){
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        // The login request sends the user agent and token but no session, unlike the other
        // requests in these models.
        serviceStore.login(MUtil.getUserAgent(),
                MGlobal.instance().getToken(), mUserId, mPassword, mMobileDevice)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mLoginObserver);
    }

    private void logoutForRetrofit(){
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        serviceStore.logout(MUtil.getUserAgent(), MGlobal.instance().getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mLogoutObserver);
    }

    private Observer mLoginObserver = new Observer<LoginResult>() {
        @Override
        public void onCompleted() {
            // A missing reply, or one without data whose error isn't "token_expired", fails at
            // once with that error, or an empty message if the reply is missing.
            if (mLoginResult == null || (mLoginResult.data == null && !"token_expired".equals(mLoginResult.error))){
                mILoginPresenter.loginFailed(mLoginResult == null ? "" : mLoginResult.error);
                return;
            }

            // TextUtils.isEmpty also counts a null error as success, while the later equals checks
            // need a non-null error.
            if (TextUtils.isEmpty(mLoginResult.error)){
                MGlobal.instance().setIsInitUser(mLoginResult.data.is_inited);

                // 1 = logged in with phone number, 2 = logged in with email
                int loginWay = MUtil.isMobileNO(mUserId) ? 1 : 2;

                SpUtils.put("way_of_login", loginWay);

                SpUtils.put("session_ID", mLoginResult.data.session_id);

                // The alias is the numeric user id turned into a string; null is passed for the
                // callback, so no result comes back here.
                JPushInterface.setAlias(AppContext.instance(),
                        String.valueOf(mLoginResult.data.user_id), null);

                mILoginPresenter.loginSucceed(mLoginResult);
            } else if (mLoginResult.error.equals("token_expired")){
                mGetTokenFlag = 1;
                getToken();
            } else if (mLoginResult.error.equals("has_login")) {
                // The SDK logout runs first, then the server logout; mLogoutObserver resends the
                // login with the stored credentials once the logout succeeds.
                RalvitraSDK.getInstance().userLogout();
                logoutForRetrofit();
            } else {
                mILoginPresenter.loginFailed(mLoginResult.error);
            }
        }

        @Override
        public void onError(Throwable e) {
            mILoginPresenter.loginFailed("");
        }

        @Override
        public void onNext(LoginResult loginResult) {
            mLoginResult = loginResult;
        }
    };

    private Observer mLogoutObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            // A null reply or any other error falls through to a login failure with an empty
            // message, not the logout's own error.
            if (mStatusResult != null && mStatusResult.error.isEmpty()){
                loginForRetrofit();
            } else if (mStatusResult != null && mStatusResult.error.equals("token_expired")){
                mGetTokenFlag = 2;
                getToken();
            } else {
                mILoginPresenter.loginFailed("");
            }
        }

        @Override
        public void onError(Throwable e) {
            mILoginPresenter.loginFailed("");
        }

        @Override
        public void onNext(StatusResult statusResult) {
            mStatusResult = statusResult;
        }
    };
}
