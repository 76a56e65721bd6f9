/*
 * Fetches one day's summary for a given user id and reports it to an IGetDaySummaryPresenter.
 * getSummary(int, String) stores the id and day, then calls the private getSummary, which sends
 * them on an IO thread and observes the reply on the Android main thread. mGetSummaryObserver
 * keeps the DaySummaryResult from onNext. In onCompleted it also requires a data block unless the
 * error is "token_expired". A refresh sets mGetTokenFlag to 31 and calls getToken(), and
 * onGetTokenSucceed reruns the same request.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetDaySummaryModel;
import com.obvera.mh.model.DaySummaryResult;
import com.obvera.mh.presenter.interfaces.IGetDaySummaryPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetDaySummaryModel extends BaseHttpRequestModel implements IGetDaySummaryModel{
    private IGetDaySummaryPresenter mGetDaySummaryPresenter;
    /**
     * The user id is held as an int and sent as decimal text, for example 7 as "7".
     */
    private int mSubUserId;
    private String mDay;
    private DaySummaryResult mDaySummaryResult;

    public GetDaySummaryModel(IGetDaySummaryPresenter presenter) {
        mGetDaySummaryPresenter  = presenter;
    }

    @Override
    public void getSummary(int userId, String day) {
        mSubUserId = userId;
        mDay = day;
        getSummary();
    }

    @Override
    protected void onGetTokenSucceed() {
        getSummary();
    }

    @Override
    protected void onGetTokenFailed() {
        mGetDaySummaryPresenter.getDaySummaryFailed("");
    }
    
    private void getSummary() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // The day is passed before the user id, after the user agent, session and current token.
        serviceStore.getDailySummary(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                mDay,
                String.valueOf(mSubUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetSummaryObserver);
    }


    private rx.Observer mGetSummaryObserver = new Observer<DaySummaryResult>() {
        @Override
        public void onCompleted() {
            // A result with no data block fails here unless its error is "token_expired", in which
            // case it falls through to the token refresh below. The
            // message is "" only when no result arrived at all.
            if (mDaySummaryResult == null || (mDaySummaryResult.data == null && !"token_expired".equals(mDaySummaryResult.error))) {
                mGetDaySummaryPresenter.getDaySummaryFailed(mDaySummaryResult == null ? "" : mDaySummaryResult.error);
            } else {
                // Only a reply with data present, or one whose error is "token_expired", gets
                // here. With data present and error "", the whole result goes to the presenter.
                if (mDaySummaryResult.error.isEmpty()) {
                    mGetDaySummaryPresenter.getDaySummarySucceed(mDaySummaryResult);
                } else {
                    // With data null and error "token_expired", the first check lets the reply
                    // through and it lands here to refresh the token.
                    if (mDaySummaryResult.error.equals("token_expired")) {
                        mGetTokenFlag = 31;
                        getToken();
                    } else {
                        // Here data is present but the error is some other non-empty text, which
                        // is passed on as the failure message.
                        mGetDaySummaryPresenter.getDaySummaryFailed(mDaySummaryResult.error);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Network errors end here with an empty message, and onCompleted does not run for
            // them.
            mGetDaySummaryPresenter.getDaySummaryFailed("");
        }

        @Override
        public void onNext(DaySummaryResult o) {
            mDaySummaryResult = o;
        }
    };
}
