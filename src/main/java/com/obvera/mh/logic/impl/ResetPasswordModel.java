/*
 * Resets an account password with a verification code sent to either a mobile number or an email
 * address, and reports the outcome to the presenter given at construction. Each public entry point
 * stores its arguments in fields and then fires the matching request, so the request can be
 * reissued later with the same values. Both requests share one observer. It keeps the last result
 * from onNext and decides in onCompleted whether the call succeeded, failed with a message, or
 * needs a token refresh. For a refresh it calls getToken() with mGetTokenFlag set to 58 or 59,
 * which onGetTokenSucceed uses to pick the request to send again.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IResetPasswordModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IResetPasswordPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordModel extends BaseHttpRequestModel implements IResetPasswordModel{

    private IResetPasswordPresenter mResetPasswordPresenter;
    private String mMobile;
    private String mEmail;
    private String mCode;
    private String mPwd;
    /**
     * Last response seen by onNext; onCompleted branches on it and treats null as a failure.
     */
    private StatusResult mStatusResult;

    public ResetPasswordModel(IResetPasswordPresenter presenter){
        mResetPasswordPresenter = presenter;
    }

    @Override
    public void resetPasswordByMobile(String mobile, String code, String newPwd) {
        mMobile = mobile;
        mCode = code;
        mPwd = newPwd;
        resetPwdByMobileCode();
    }

    @Override
    public void resetPasswordByEmail(String email, String code, String newPwd) {
        mEmail = email;
        mCode = code;
        mPwd = newPwd;
        resetPwdByEmailCode();
    }

    @Override
    protected void onGetTokenSucceed() {
        // retry the request that failed with an expired token
        switch (mGetTokenFlag) {
            case 58:
                resetPwdByMobileCode();
                break;
            case 59:
                resetPwdByEmailCode();
                break;
        }
    }

    @Override
    protected void onGetTokenFailed() {
        // A failed token refresh reports failure with an empty message, the same signal used for a
        // null result and for transport errors.
        mResetPasswordPresenter.resetPasswordFailed("");
    }

    private void resetPwdByMobileCode() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // A service is created on each call and the token is read from MGlobal at call time, so a
        // replay after getToken() sends the token as it stands then; the request runs on the IO
        // scheduler and callbacks arrive on the Android main thread.
        serviceStore.resetPwdByMobileCode(
                MUtil.getUserAgent(), MGlobal.instance().getToken(),
                mMobile, mCode, mPwd)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mResetPwdObserver);
    }

    private void resetPwdByEmailCode() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.resetPwdByEmailCode(
                MUtil.getUserAgent(), MGlobal.instance().getToken(),
                mEmail, mCode, mPwd)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mResetPwdObserver);
    }

    private Observer mResetPwdObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            // onCompleted follows onNext, so mStatusResult holds the parsed response here; an
            // empty error string means success.
            if (mStatusResult == null) {
                //fail
                mResetPasswordPresenter.resetPasswordFailed("");
            } else if (mStatusResult.error.isEmpty()){
                //success
                mResetPasswordPresenter.resetPasswordSucceed();
            } else if (mStatusResult.error.equals("token_expired")) {
                //fail error:token-expired
                mGetTokenFlag = mMobile != null ? 58 : 59;
                // The flag is 58 when a mobile number has been stored and 59 otherwise;
                // onGetTokenSucceed switches on it to choose which request to resend.
                getToken();
            } else {
                //fail error
                mResetPasswordPresenter.resetPasswordFailed(mStatusResult.error);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Transport or parsing errors end here instead of in onCompleted and carry no message
            // to the presenter.
            mResetPasswordPresenter.resetPasswordFailed("");
        }

        @Override
        public void onNext(StatusResult o) {
            mStatusResult = o;
        }
    };
}
