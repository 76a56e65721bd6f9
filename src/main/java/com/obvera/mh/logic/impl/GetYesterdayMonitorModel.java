/*
 * Requests one day's heart data and breath data for a sub-user, as two separate server calls, each
 * with its own observer and presenter callbacks. The public methods store the sub-user id and day
 * in shared fields, then send the request. Each observer keeps its reply from onNext and judges it
 * in onCompleted. On a "token_expired" error, the observer records which request it was in the
 * inherited mGetTokenFlag, then calls getToken. The two token hooks switch on that flag to resend
 * that request or report its failure.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetYesterdayMonitorModel;
import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;
import com.obvera.mh.presenter.interfaces.IGetYesterdayMonitorPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetYesterdayMonitorModel extends BaseHttpRequestModel implements IGetYesterdayMonitorModel {

    private IGetYesterdayMonitorPresenter mGetYesterdayMonitorPresenter;

    private BodySignHeartResult mBodySignHeartResult;
    private BodySignBreathResult mBodySignBreathResult;

    /**
     * Shared by both requests and overwritten by each public call, so a retry sends whichever
     * sub-user and day were set last.
     */
    private int mSubUserId;
    private String mDay;

    public GetYesterdayMonitorModel(IGetYesterdayMonitorPresenter getYesterdayMonitorPresenter) {
        mGetYesterdayMonitorPresenter = getYesterdayMonitorPresenter;
    }

    // Token retry flags: 34 = heart data, 35 = breath data
    @Override
    protected void onGetTokenSucceed() {
        // A flag other than 34 or 35 matches no case, so nothing is resent.
        switch (mGetTokenFlag) {
            case 34:
                getBodySignHeart();
                break;
            case 35:
                getBodySignBreath();
                break;
        }
    }

    @Override
    protected void onGetTokenFailed() {
        // Likewise, any other flag leads to no presenter call at all.
        switch (mGetTokenFlag) {
            case 34:
                mGetYesterdayMonitorPresenter.getBodySignHeartFailed("");
                break;
            case 35:
                mGetYesterdayMonitorPresenter.getBodySignBreathFailed("");
                break;
        }
    }

    @Override
    public void getBodySignHeart(int subUserId, String day) {
        mSubUserId = subUserId;
        mDay = day;
        getBodySignHeart();
    }

    @Override
    public void getBodySignBreath(int subUserId, String day) {
        mSubUserId = subUserId;
        mDay = day;
        getBodySignBreath();
    }

    /**
     * Sends the stored day and the sub-user id as a string, with the user agent, session and the
     * current token from MGlobal. Results arrive on the main thread.
     */
    private void getBodySignHeart() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        serviceStore.getBodySignHeart(MUtil.getUserAgent(), MUtil.getSession(),
                MGlobal.instance().getToken(), mDay, String.valueOf(mSubUserId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetBodySignHeartObserver);
    }

    private void getBodySignBreath() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        serviceStore.getBodySignBreath(MUtil.getUserAgent(), MUtil.getSession(),
                MGlobal.instance().getToken(), mDay, String.valueOf(mSubUserId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetBodySignBreathObserver);
    }

    private Observer mGetBodySignHeartObserver = new Observer<BodySignHeartResult>() {
        @Override
        public void onCompleted() {
            // Fails on a missing reply, or on a reply without data unless its error is
            // "token_expired". For example, null data with error "token_expired" skips this branch
            // and reaches the retry below. Null data with an empty error fails here, passing that
            // empty error.
            if (mBodySignHeartResult == null || (mBodySignHeartResult.data == null && !"token_expired".equals(mBodySignHeartResult.error))){
                mGetYesterdayMonitorPresenter.getBodySignHeartFailed(
                        mBodySignHeartResult == null ? "" : mBodySignHeartResult.error);
            } else if (mBodySignHeartResult.error.isEmpty()){
                // Reached only with data present and an empty error. The whole result object goes
                // to the presenter, not just its data.
                mGetYesterdayMonitorPresenter.getBodySignHeartSucceed(mBodySignHeartResult);
            } else if (mBodySignHeartResult.error.equals("token_expired")){
                // Must be set before getToken so that onGetTokenSucceed resends the heart request
                // and onGetTokenFailed reports a heart failure.
                mGetTokenFlag = 34;
                getToken();
            } else {
                mGetYesterdayMonitorPresenter.getBodySignHeartFailed(
                        mBodySignHeartResult.error);
            }
        }

        @Override
        public void onError(Throwable e) {
            // A transport or parse error is reported with an empty message and never triggers a
            // token retry.
            mGetYesterdayMonitorPresenter.getBodySignHeartFailed("");
        }

        @Override
        public void onNext(BodySignHeartResult bodySignHeartResult) {
            mBodySignHeartResult = bodySignHeartResult;
        }
    };

    private Observer mGetBodySignBreathObserver = new Observer<BodySignBreathResult>() {
        @Override
        public void onCompleted() {
            // Same checks as the heart observer, applied to the breath reply.
            if (mBodySignBreathResult == null || (mBodySignBreathResult.data == null && !"token_expired".equals(mBodySignBreathResult.error))){
                mGetYesterdayMonitorPresenter.getBodySignBreathFailed(
                        mBodySignBreathResult == null ? "" : mBodySignBreathResult.error);
            } else if (mBodySignBreathResult.error.isEmpty()){
                mGetYesterdayMonitorPresenter.getBodySignBreathSucceed(mBodySignBreathResult);
            } else if (mBodySignBreathResult.error.equals("token_expired")){
                // 35 routes both token hooks back to the breath request and its failure callback.
                mGetTokenFlag = 35;
                getToken();
            } else {
                mGetYesterdayMonitorPresenter.getBodySignBreathFailed(
                        mBodySignBreathResult.error);
            }
        }

        @Override
        public void onError(Throwable e) {
            mGetYesterdayMonitorPresenter.getBodySignBreathFailed("");
        }

        @Override
        public void onNext(BodySignBreathResult bodySignBreathResult) {
            mBodySignBreathResult = bodySignBreathResult;
        }
    };
}
