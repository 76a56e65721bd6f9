/*
 * Signs a user in through a third-party platform and, on success, stores the session locally and
 * registers a push alias before telling the presenter. login keeps the platform name, uuid,
 * nickname, avatar and device string in fields. thirdLoginIn then sends them with the user agent
 * and current token on an IO thread. The observer judges the reply on the main thread. A
 * "token_expired" error triggers getToken(), after which onGetTokenSucceed resends the same login
 * and onGetTokenFailed reports failure.
 */
package com.obvera.mh.logic.impl;

import cn.jpush.android.api.JPushInterface;

import com.obvera.mh.app.AppContext;
import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IThirdLoginModel;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.presenter.interfaces.IThirdLoginPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThirdLoginModel extends BaseHttpRequestModel implements IThirdLoginModel {

    private IThirdLoginPresenter mIThirdLoginPresenter;
    private String mAvatar;
    private String mMobileDevice;
    private String mNick;
    private String mPlatformName;
    private String mUuid;
    private LoginResult mLoginResult;

    public ThirdLoginModel(IThirdLoginPresenter iThirdLoginPresenter) {
        mIThirdLoginPresenter = iThirdLoginPresenter;
    }

    // 第三方登录时调用
    @Override
    public void login(String platformName, String uuid, String nick, String avatar, String mobileDevice) {
        // Stored so that the resend after a token refresh sends the same values.
        mPlatformName = platformName;
        mUuid = uuid;
        mNick = nick;
        mAvatar = avatar;
        mMobileDevice = mobileDevice;
        thirdLoginIn();
    }

    @Override
    protected void onGetTokenSucceed() {
        // Resends regardless of mGetTokenFlag, so the flag 9 set in the observer is not consulted
        // here.
        thirdLoginIn();
    }

    @Override
    protected void onGetTokenFailed() {
        mIThirdLoginPresenter.loginFailed();
    }

    private Observer mThirdLoginInObserver = new Observer<LoginResult>() {
        @Override
        public void onCompleted() {
            if (mLoginResult == null) {
                mIThirdLoginPresenter.loginFailed();
            } else if (mLoginResult.error.isEmpty()) {
                // On success the init state goes to MGlobal, the session id is saved under
                // "session_ID" and the login way under "way_of_login" with value 3. The push alias
                // is then set to the user id as text, and only after that is loginSucceed called.
                // Data is read with no null check once the error is empty.
                MGlobal.instance().setIsInitUser(mLoginResult.data.is_inited);

                SpUtils.put("session_ID", mLoginResult.data.session_id);
                SpUtils.put("way_of_login", 3);

                // 设置别名，用于远程推送
                JPushInterface.setAlias(AppContext.instance(), String.valueOf(mLoginResult.data.user_id), null);
                mIThirdLoginPresenter.loginSucceed(mLoginResult);
            } else {
                if (mLoginResult.error.equals("token_expired")) {
                    mGetTokenFlag = 9;
                    getToken();
                } else {
                    mIThirdLoginPresenter.loginFailed();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mIThirdLoginPresenter.loginFailed();
        }

        @Override
        public void onNext(LoginResult loginResult) {
            mLoginResult = loginResult;
        }
    };

    private void thirdLoginIn() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // No session is passed here, only the user agent and token, followed by the five login
        // fields in field order.
        serviceStore.thirdLoginIn(MUtil.getUserAgent(), MGlobal.instance().getToken(), mPlatformName, mUuid, mNick, mAvatar, mMobileDevice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mThirdLoginInObserver);
    }
}
