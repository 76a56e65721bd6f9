/*
 * Asks the server to send a verification code to a mobile number or an email address for a
 * caller-given type string, and reports each outcome to the presenter. The public methods save
 * their arguments into fields, then fire the request. Each channel has its own observer, which
 * stores the response in onNext and evaluates it in onCompleted. When the server answers
 * token_expired, the observer sets mGetTokenFlag to 52 for mobile or 53 for email and calls
 * getToken(). onGetTokenSucceed and onGetTokenFailed switch on that flag to resend the same
 * request or to report failure on the matching channel.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ISendVerifyCodeModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.ISendVerifyCodePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SendVerifyCodeMobile extends BaseHttpRequestModel implements ISendVerifyCodeModel{

    private ISendVerifyCodePresenter mSendVerifyCodePresenter;
    private String mMobile;
    private String mEmail;
    private String mType;
    /**
     * Shared by both observers: the next onCompleted of either one reads whatever onNext stored
     * last.
     */
    private StatusResult mStatusResult;

    public SendVerifyCodeMobile(ISendVerifyCodePresenter presenter){
        mSendVerifyCodePresenter = presenter;
    }

    @Override
    public void sendMobileCode(String mobile, String type) {
        mMobile = mobile;
        mType = type;
        sendMobileCodeForRetrofit();
    }

    @Override
    public void sendEmailCode(String email, String type) {
        mEmail = email;
        mType = type;
        sendEmailCodeForRetrofit();
    }

    @Override
    protected void onGetTokenSucceed() {
        // retry the request that failed with an expired token
        switch (mGetTokenFlag) {
            // Values other than 52 and 53 match no case, so nothing is resent.
            case 52:
                sendMobileCodeForRetrofit();
                break;
            case 53:
                sendEmailCodeForRetrofit();
                break;
        }
    }

    @Override
    protected void onGetTokenFailed() {
        // Uses the same flag as the retry switch, so the failure goes to the channel whose request
        // hit the expired token; the email side gets an empty message.
        switch (mGetTokenFlag) {
            case 52:
                mSendVerifyCodePresenter.sendMobileCodeFailed();
                break;
            case 53:
                mSendVerifyCodePresenter.sendEmailCodeFailed("");
                break;
        }
    }

    private void sendMobileCodeForRetrofit(){
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Sends the user agent, the current token, the number and the type; the request runs on
        // the IO scheduler and results are observed on the main thread.
        serviceStore.sendMobileCode(
                MUtil.getUserAgent(), MGlobal.instance().getToken(),
                mMobile, mType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSendMobileCodeObserver);
    }

    private void sendEmailCodeForRetrofit(){
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.sendEmailCode(
                MUtil.getUserAgent(), MGlobal.instance().getToken(),
                mEmail, mType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSendEmailCodeObserver);
    }

    private Observer mSendMobileCodeObserver = new Observer<StatusResult>() {

        @Override
        public void onCompleted() {
            // Mobile failures carry no message, so a null result, a server error and a transport
            // error all end in the same sendMobileCodeFailed() call.
            if (mStatusResult == null) {
                //fail
                mSendVerifyCodePresenter.sendMobileCodeFailed();
            } else if (mStatusResult.error.isEmpty()) {
                //success
                mSendVerifyCodePresenter.sendMobileCodeSucceed();
            } else if (mStatusResult.error.equals("token_expired")) {
                //fail error:token-expired
                mGetTokenFlag = 52;
                getToken();
            } else {
                //fail error
                mSendVerifyCodePresenter.sendMobileCodeFailed();
            }
        }

        @Override
        public void onError(Throwable e) {
            // onError replaces onCompleted, so this is the only callback for a failed request.
            mSendVerifyCodePresenter.sendMobileCodeFailed();
        }

        @Override
        public void onNext(StatusResult o) {
            mStatusResult = o;
        }
    };

    private Observer mSendEmailCodeObserver = new Observer<StatusResult>() {

        @Override
        public void onCompleted() {
            // Unlike the mobile observer, this one passes the server's error string on to the
            // presenter; a null result or a transport error gives an empty string.
            if (mStatusResult == null) {
                //fail
                mSendVerifyCodePresenter.sendEmailCodeFailed("");
            } else if (mStatusResult.error.isEmpty()){
                //success
                mSendVerifyCodePresenter.sendEmailCodeSucceed();
            } else if (mStatusResult.error.equals("token_expired")) {
                //fail error:token-expired
                mGetTokenFlag = 53;
                getToken();
            } else {
                //fail error
                mSendVerifyCodePresenter.sendEmailCodeFailed(mStatusResult.error);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Transport or parsing errors report an empty message, the same as a null result.
            mSendVerifyCodePresenter.sendEmailCodeFailed("");
        }

        @Override
        public void onNext(StatusResult o) {
            mStatusResult = o;
        }
    };

}
