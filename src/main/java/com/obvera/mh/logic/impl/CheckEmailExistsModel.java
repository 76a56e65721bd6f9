/*
 * Asks the server whether an email address is already registered and passes the answer to the
 * presenter. checkEmailExists stores the address and sends the request. The observer keeps the
 * single response in a field, and on completion it does one of three things: it passes data.exists
 * to the presenter, it reports failure, or, when the error is "token_expired", it asks the base
 * class for a new token. The token hooks then either resend the stored address or report failure.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ICheckEmailExistsModel;
import com.obvera.mh.model.CheckAccountExistsResult;
import com.obvera.mh.presenter.interfaces.ICheckEmailExistsPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 检查邮箱是否已存在
 */
public class CheckEmailExistsModel extends BaseHttpRequestModel implements ICheckEmailExistsModel {

    /**
     * Kept in a field so a resend after a token refresh uses the same address as the first call.
     */
    private String mEmail;

    private ICheckEmailExistsPresenter mCheckEmailExistsPresenter;
    /**
     * Written by onNext and read by onCompleted, which gets no value of its own.
     */
    private CheckAccountExistsResult mCheckEmailExistsResult;

    public CheckEmailExistsModel(ICheckEmailExistsPresenter checkEmailExistsPresenter) {
        mCheckEmailExistsPresenter = checkEmailExistsPresenter;
    }

    private Observer mCheckEmailExistsObserver = new Observer<CheckAccountExistsResult>() {

        @Override
        public void onCompleted() {
            // Completion with no response stored means there is nothing to read, so it counts as a
            // failure.
            if (mCheckEmailExistsResult == null) {
                mCheckEmailExistsPresenter.checkEmailExistsFailed();
            } else {
                // An empty error string marks success, and data.exists is only read in that case.
                if (mCheckEmailExistsResult.error.isEmpty()) {
                    mCheckEmailExistsPresenter.checkEmailExistsSucceed(mCheckEmailExistsResult.data.exists);
                } else {
                    if (mCheckEmailExistsResult.error.equals("token_expired")) {
                        // Any error other than "token_expired" skips the token path and goes
                        // straight to checkEmailExistsFailed.
                        mGetTokenFlag = 24;
                        getToken();
                    } else {
                        mCheckEmailExistsPresenter.checkEmailExistsFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // A transport or parsing error ends the stream here instead of in onCompleted, so the
            // presenter hears about it only once.
            mCheckEmailExistsPresenter.checkEmailExistsFailed();
        }

        @Override
        public void onNext(CheckAccountExistsResult o) {
            mCheckEmailExistsResult = o;
        }
    };

    @Override
    protected void onGetTokenSucceed() {
        checkEmailExistsForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        mCheckEmailExistsPresenter.checkEmailExistsFailed();
    }

    @Override
    public void checkEmailExists(String email) {
        mEmail = email;

        checkEmailExistsForRetrofit();
    }

    private void checkEmailExistsForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        // Set on every send, including the resend from onGetTokenSucceed, so the 24 written for a
        // token_expired reply is replaced here.
        mGetTokenFlag = 56;
        ServiceStore checkEmailExistsService = retrofit.create(ServiceStore.class);
        // The call runs on the IO scheduler, and its events are delivered on the Android main
        // thread, where the presenter methods run.
        checkEmailExistsService.checkEmailExists(MUtil.getUserAgent(), MGlobal.instance().getToken(), mEmail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCheckEmailExistsObserver);
    }
}
