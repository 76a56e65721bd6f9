/*
 * Asks the server whether a mobile number is already registered and reports the result to the
 * presenter. checkMobileExists stores the number and sends the request. The observer records the
 * response and, once the stream completes, branches on its error string: an empty error passes
 * data.exists on, "token_expired" starts a token refresh through the base class, and anything else
 * is a failure. After a refresh succeeds the stored number is sent again, and if the refresh fails
 * the presenter is told.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ICheckMobileExistsModel;
import com.obvera.mh.model.CheckAccountExistsResult;
import com.obvera.mh.presenter.interfaces.ICheckMobileExistsPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 检查手机号是否已存在
 */
public class CheckMobileExistsModel extends BaseHttpRequestModel implements ICheckMobileExistsModel {

    /**
     * Holds the number for the resend that follows a token refresh, because onGetTokenSucceed
     * takes no arguments.
     */
    private String mMobile;

    private ICheckMobileExistsPresenter mCheckMobileExistsPresenter;
    /**
     * Only onNext assigns this field, and onCompleted reads it afterwards to choose the outcome.
     */
    private CheckAccountExistsResult mCheckAccountExistsResult;

    public CheckMobileExistsModel(ICheckMobileExistsPresenter checkMobileExistsPresenter) {
        mCheckMobileExistsPresenter = checkMobileExistsPresenter;
    }

    private Observer mCheckMobileExistsObserver = new Observer<CheckAccountExistsResult>() {

        @Override
        public void onCompleted() {
            // If the stream completes without emitting, the presenter gets a failure instead of a
            // null read.
            if (mCheckAccountExistsResult == null) {
                mCheckMobileExistsPresenter.checkMobileExistsFailed();
            } else {
                // For example, error "" with data.exists true calls
                // checkMobileExistsSucceed(true).
                if (mCheckAccountExistsResult.error.isEmpty()) {
                    mCheckMobileExistsPresenter.checkMobileExistsSucceed(mCheckAccountExistsResult.data.exists);
                } else {
                    // An error of "token_expired" neither succeeds nor fails yet; the outcome
                    // waits for onGetTokenSucceed or onGetTokenFailed.
                    if (mCheckAccountExistsResult.error.equals("token_expired")) {
                        mGetTokenFlag = 24;
                        getToken();
                    } else {
                        mCheckMobileExistsPresenter.checkMobileExistsFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mCheckMobileExistsPresenter.checkMobileExistsFailed();
        }

        @Override
        public void onNext(CheckAccountExistsResult o) {
            mCheckAccountExistsResult = o;
        }
    };

    @Override
    protected void onGetTokenSucceed() {
        checkMobileExistsForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        // A refresh that fails ends this check with the same failure callback as a bad response.
        mCheckMobileExistsPresenter.checkMobileExistsFailed();
    }

    @Override
    public void checkMobileExists(String email) {
        mMobile = email;

        checkMobileExistsForRetrofit();
    }

    private void checkMobileExistsForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        // This runs before each send, so a retry resets the flag from 24 back to 56.
        mGetTokenFlag = 56;
        ServiceStore checkMobileExistsService = retrofit.create(ServiceStore.class);
        // The user agent and the token are read again on every call, so a resend after a refresh
        // picks up the current token from MGlobal.
        checkMobileExistsService.checkMobileExists(MUtil.getUserAgent(), MGlobal.instance().getToken(), mMobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCheckMobileExistsObserver);
    }
}
