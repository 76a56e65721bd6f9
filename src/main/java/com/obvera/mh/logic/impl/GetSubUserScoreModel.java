/*
 * Requests sub-user scores for a date and type given by the caller, and passes only the data part
 * of the reply to the presenter on success. The date and type are kept in fields, so the request
 * resent after a token refresh repeats the same query. The call runs on the io scheduler, and the
 * observer runs on the main thread. onNext keeps the reply for onCompleted to judge.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetSubUserScoreModel;
import com.obvera.mh.model.ScoreUserResult;
import com.obvera.mh.presenter.interfaces.IGetSubUserScorePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetSubUserScoreModel extends BaseHttpRequestModel implements IGetSubUserScoreModel{

    private IGetSubUserScorePresenter mGetSubUserScorePresenter;
    private ScoreUserResult mScoreUserResult;
    /**
     * mDate and mType are set together in getSubUserScore and read each time
     * getSubUserScoreForRetrofit builds the call.
     */
    private String mDate;
    private String mType;

    private Observer mGetUserListObserver = new Observer<ScoreUserResult>() {
        @Override
        public void onCompleted() {
            if(null==mScoreUserResult) {
                mGetSubUserScorePresenter.getSubUserScoreFailed();
            }else{
                // Empty error means success. For example, error "token_expired" starts a refresh,
                // and a reply with any other error text reports failure.
                if(mScoreUserResult.error.isEmpty()) {
                    mGetSubUserScorePresenter.getSubUserScoreSucceed(mScoreUserResult.data);
                }else{
                    if(mScoreUserResult.error.equals("token_expired")) {
                        // getToken() runs without setting mGetTokenFlag; onGetTokenSucceed
                        // reissues the query with the stored date and type.
                        getToken();
                    }else{
                        mGetSubUserScorePresenter.getSubUserScoreFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mGetSubUserScorePresenter.getSubUserScoreFailed();
        }

        @Override
        public void onNext(ScoreUserResult o) {
            mScoreUserResult = o;
        }
    };

    public GetSubUserScoreModel(IGetSubUserScorePresenter presenter) {
        mGetSubUserScorePresenter = presenter;
    }

    @Override
    public void getSubUserScore(String date, String type) {
        mDate = date;
        mType = type;
        // Stores the query before sending it, because the resend path reads only the fields.
        getSubUserScoreForRetrofit();
    }

    @Override
    protected void onGetTokenSucceed() {
        getSubUserScoreForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        mGetSubUserScorePresenter.getSubUserScoreFailed();
    }

    private void getSubUserScoreForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore service = retrofit.create(ServiceStore.class);
        service.getSubUserScore(MUtil.getUserAgent(),MUtil.getSession(),MGlobal.instance().getToken(),mDate,mType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mGetUserListObserver);
    }
}
