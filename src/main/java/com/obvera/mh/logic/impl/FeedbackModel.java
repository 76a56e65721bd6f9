/*
 * Submits a feedback text and contact string to the server and tells an IFeedbackPresenter whether
 * it worked. The public addFeedback stores both strings and calls the private no-argument
 * overload. That overload reads the fields, runs the request on an IO thread, and observes the
 * reply on the Android main thread. mAddFeedbackObserver holds the StatusResult from onNext and
 * judges it in onCompleted. A "token_expired" error sets mGetTokenFlag and calls getToken(), and
 * onGetTokenSucceed resends the same stored text.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IFeedbackModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IFeedbackPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackModel extends BaseHttpRequestModel implements IFeedbackModel{
    private IFeedbackPresenter mFeedbackPresenter;
    private StatusResult mStatusResult;
    private String mContent;
    private String mContact;

    public FeedbackModel(IFeedbackPresenter presenter) {
        mFeedbackPresenter = presenter;
    }

    @Override
    public void addFeedback(String content, String contact) {
        mContent = content;
        mContact = contact;
        // The overload takes no arguments, so the retry from onGetTokenSucceed can call it and
        // resend the text stored here.
        addFeedback();
    }

    @Override
    protected void onGetTokenSucceed() {
        addFeedback();
    }

    @Override
    protected void onGetTokenFailed() {
        mFeedbackPresenter.addFeedbackFailed();
    }

    private void addFeedback() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // The content and contact are sent unencoded, after the user agent, session and current
        // token.
        serviceStore.addFeedback(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                mContent,
                mContact)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mAddFeedbackObserver);
    }


    private rx.Observer mAddFeedbackObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            // A null here means no reply arrived through onNext before completion, and that is
            // reported as a failure.
            if (mStatusResult == null) {
                mFeedbackPresenter.addFeedbackFailed();
            } else {
                if (mStatusResult.error.isEmpty()) {
                    mFeedbackPresenter.addFeedbackSucceed();
                } else {
                    if (mStatusResult.error.equals("token_expired")) {
                        mGetTokenFlag = 24;
                        getToken();
                    } else {
                        mFeedbackPresenter.addFeedbackFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Network or parsing errors end here and never reach onCompleted, so they never
            // trigger a token refresh.
            mFeedbackPresenter.addFeedbackFailed();
        }

        @Override
        public void onNext(StatusResult o) {
            mStatusResult = o;
        }
    };
}
