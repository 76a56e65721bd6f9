/*
 * Sends a logout request with the user agent and current token, and reports the result through
 * logoutSucceed or logoutFailed, neither of which carries a message. A "token_expired" reply calls
 * the inherited getToken, after which onGetTokenSucceed sends the logout again. A failed token
 * refresh ends in logoutFailed.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ILogoutModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.ILogoutPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LogoutModel extends BaseHttpRequestModel implements ILogoutModel {

    private ILogoutPresenter mLogoutPresenter;

    private StatusResult mStatusResult;

    public LogoutModel(ILogoutPresenter logoutPresenter){
        mLogoutPresenter = logoutPresenter;
    }

    @Override
    public void logout() {
        logoutForRetrofit();
    }

    @Override
    protected void onGetTokenSucceed() {
        logoutForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        mLogoutPresenter.logoutFailed();
    }

    private void logoutForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        // Results come back on the Android main thread, so the presenter is called from the UI
        // thread.
        serviceStore.logout(MUtil.getUserAgent(), MGlobal.instance().getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mLogoutObserver);
    }

    private Observer mLogoutObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            // A missing reply, a non-token error and a transport error (onError) all end in the
            // same logoutFailed call; only an empty error counts as success.
            if (mStatusResult == null) {
                mLogoutPresenter.logoutFailed();
            } else if (mStatusResult.error.isEmpty()) {
                mLogoutPresenter.logoutSucceed();
            } else if (mStatusResult.error.equals("token_expired")) {
                // The flag is stored, but onGetTokenSucceed here resends the logout without
                // reading it.
                mGetTokenFlag = 2;
                getToken();
            } else {
                mLogoutPresenter.logoutFailed();
            }
        }

        @Override
        public void onError(Throwable e) {
            mLogoutPresenter.logoutFailed();
        }

        @Override
        public void onNext(StatusResult statusResult) {
            mStatusResult = statusResult;
        }
    };


}
