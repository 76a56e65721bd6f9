/*
 * Requests a password-reset email for an address and reports the result to an
 * IForgetPasswordPresenter. sendResetPasswordEmail(String) stores the address and calls the
 * private overload. That overload runs the request on an IO thread and observes it on the Android
 * main thread through mSendResetPasswordEmailObserver. The observer stores the StatusResult in
 * onNext and, in onCompleted, reports success for an empty error. For "token_expired" it refreshes
 * the token and sends again via onGetTokenSucceed; any other outcome fails.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IForgetPasswordModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IForgetPasswordPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPasswordModel extends BaseHttpRequestModel implements IForgetPasswordModel{
    private IForgetPasswordPresenter mForgetPasswordPresenter;
    private StatusResult mStatusResult;
    private String mEmail;

    public ForgetPasswordModel(IForgetPasswordPresenter presenter) {
        mForgetPasswordPresenter = presenter;
    }

    @Override
    public void sendResetPasswordEmail(String email) {
        // The address stays in mEmail so the resend after a token refresh targets the same
        // address.
        mEmail = email;
        sendResetPasswordEmail();
    }

    @Override
    protected void onGetTokenSucceed() {
        sendResetPasswordEmail();
    }

    @Override
    protected void onGetTokenFailed() {
        mForgetPasswordPresenter.sendResetPasswordEmailFailed();
    }

    private void sendResetPasswordEmail() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Unlike the other requests here, this call sends no session. It passes the user agent,
        // current token, address and MUtil.getLanguage(), in that order.
        serviceStore.sendResetPasswordEmail(
                MUtil.getUserAgent(),
                MGlobal.instance().getToken(),
                mEmail,
                MUtil.getLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSendResetPasswordEmailObserver);
    }


    private rx.Observer mSendResetPasswordEmailObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            if (mStatusResult == null) {
                mForgetPasswordPresenter.sendResetPasswordEmailFailed();
            } else {
                // Only a non-null reply with an empty error reaches success. A null reply is
                // caught above and reported as a failure.
                if (mStatusResult.error.isEmpty()) {
                    mForgetPasswordPresenter.sendResetPasswordEmailSucceed();
                } else {
                    if (mStatusResult.error.equals("token_expired")) {
                        // This model uses 4 as its mGetTokenFlag value, set before getToken()
                        // runs.
                        mGetTokenFlag = 4;
                        getToken();
                    } else {
                        mForgetPasswordPresenter.sendResetPasswordEmailFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mForgetPasswordPresenter.sendResetPasswordEmailFailed();
        }

        @Override
        public void onNext(StatusResult o) {
            mStatusResult = o;
        }
    };

}
