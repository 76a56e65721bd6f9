/*
 * Verifies an email or mobile code with the server and reports the result to ICheckCodePresenter.
 * Each public method stores its arguments in fields and calls the matching request method. That
 * method sets mGetTokenFlag to its own value before sending. When the server answers
 * token_expired, the flag tells onGetTokenSucceed which request to resend with the stored
 * arguments. Both flows share one observer, one mStatusResult and the mCode and mType fields, so a
 * replay uses the values from the latest call.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ICheckCodeModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.ICheckCodePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CheckCodeModel extends BaseHttpRequestModel implements ICheckCodeModel {
    /**
     * These values are only compared with each other in the hook switches, to pick the request to
     * resend.
     */
    private static final int GET_TOKEN_FLAG_CHECK_EMAIL_CODE = 56;
    private static final int GET_TOKEN_FLAG_CHECK_MOBILE_CODE = 57;

    private StatusResult mStatusResult;

    private String mEmail, mMobile, mCode, mType;
    private ICheckCodePresenter mCheckCodePresenter;

    public CheckCodeModel(ICheckCodePresenter checkCodePresenter) {
        mCheckCodePresenter = checkCodePresenter;
    }

    @Override
    protected void onGetTokenSucceed() {
        // Any other flag value matches no case, so no request is resent.
        switch (mGetTokenFlag) {
            case GET_TOKEN_FLAG_CHECK_MOBILE_CODE:
                checkMobileCodeForRetrofit();
                break;
            case GET_TOKEN_FLAG_CHECK_EMAIL_CODE:
                checkEmailCodeForRetrofit();
                break;
        }
    }

    @Override
    protected void onGetTokenFailed() {
        // A failed refresh reports an empty message for either check; any other flag is ignored.
        switch (mGetTokenFlag) {
            case GET_TOKEN_FLAG_CHECK_MOBILE_CODE:
            case GET_TOKEN_FLAG_CHECK_EMAIL_CODE:
                mCheckCodePresenter.checkCodeFailed("");
                break;
        }
    }

    @Override
    public void checkMobileCode(String mobile, String code, String type) {
        mMobile = mobile;
        mCode = code;
        mType = type;

        checkMobileCodeForRetrofit();
    }

    @Override
    public void checkEmailCode(String email, String code, String type) {
        mEmail = email;
        mCode = code;
        mType = type;

        checkEmailCodeForRetrofit();
    }

    private void checkMobileCodeForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        // Set before sending so that a token_expired reply from this request replays the mobile
        // check, not the email one.
        mGetTokenFlag = GET_TOKEN_FLAG_CHECK_MOBILE_CODE;

        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        Observable<StatusResult> observable = serviceStore.checkMobileCode(MUtil.getUserAgent(),
                MGlobal.instance().getToken(), mMobile, mCode, mType);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCheckCodeObserver);
    }

    private void checkEmailCodeForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        // Set here for the same reason, so a refresh after this reply resends the email check.
        mGetTokenFlag = GET_TOKEN_FLAG_CHECK_EMAIL_CODE;

        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        Observable<StatusResult> observable = serviceStore.checkEmailCode(MUtil.getUserAgent(),
                MGlobal.instance().getToken(), mEmail, mCode, mType);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCheckCodeObserver);
    }

    private Observer mCheckCodeObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            if (mStatusResult == null) {
                mCheckCodePresenter.checkCodeFailed("");
            } else {
                switch (mStatusResult.error) {
                    // An empty error string means the code was accepted.
                    case "":
                        mCheckCodePresenter.checkCodeSucceed();
                        break;
                    // These four codes reach the presenter unchanged, so it can tell a wrong code
                    // from an expired one, for email and for mobile.
                    case "email_verify_code_error":
                    case "email_verify_code_expired":
                    case "mobile_verify_code_error":
                    case "mobile_verify_code_expired":
                        mCheckCodePresenter.checkCodeFailed(mStatusResult.error);
                        break;
                    case "token_expired":
                        // mGetTokenFlag was set by the request that just ran
                        getToken();
                        break;
                    // Unknown error codes become an empty message.
                    default:
                        mCheckCodePresenter.checkCodeFailed("");
                        break;
                }
            }
        }

        // A network or parse failure ends without onCompleted, so it is reported only here.
        @Override
        public void onError(Throwable e) {
            mCheckCodePresenter.checkCodeFailed("");
        }

        @Override
        public void onNext(StatusResult statusResult) {
            mStatusResult = statusResult;
        }
    };
}
