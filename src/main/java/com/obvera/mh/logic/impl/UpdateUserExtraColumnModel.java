/*
 * Sends the user's language, timezone, longitude and latitude to the server and reports success or
 * failure to the presenter. updateUserExtraColumn saves the four values in fields and calls the
 * private sender. The sender reads the current token and session at send time, runs on the io
 * scheduler and delivers on the Android main thread. onNext keeps the StatusResult, and
 * onCompleted treats an empty error as success and "token_expired" as the cue to set flag 20 and
 * call getToken. Anything else, no result or onError counts as failure. onGetTokenSucceed resends
 * with the saved values whatever the flag.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IUpdateUserExtraColumnModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IUpdateUserExtraColumnPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateUserExtraColumnModel extends BaseHttpRequestModel implements IUpdateUserExtraColumnModel {

    private IUpdateUserExtraColumnPresenter mUpdateUserExtraColumnPresenter;
    private StatusResult mStatusResult;
    private String mLanguage;
    private String mTimezone;
    /**
     * Coordinates are kept as strings and forwarded unchanged; nothing here parses them or checks
     * their range.
     */
    private String mLongitude;
    private String mLatitude;
    public UpdateUserExtraColumnModel(IUpdateUserExtraColumnPresenter updateUserExtraColumnPresenter){
        mUpdateUserExtraColumnPresenter = updateUserExtraColumnPresenter;
    }

    @Override
    protected void onGetTokenSucceed() {
        updateUserExtraColumnForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        // A failed refresh ends this update as failed; the saved values stay in place until the
        // next updateUserExtraColumn call overwrites them.
        mUpdateUserExtraColumnPresenter.updateUserExtraColumnFailed();
    }

    @Override
    public void updateUserExtraColumn(String language, String timezone, String longitude, String latitude) {
        mLanguage = language;
        mTimezone = timezone;
        mLongitude = longitude;
        mLatitude = latitude;
        // The values are stored before sending so that the token retry path, which has no
        // arguments, can send the same data again.
        updateUserExtraColumnForRetrofit();
    }

    private void updateUserExtraColumnForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore store = retrofit.create(ServiceStore.class);
        store.updateUserExtraColumn(MUtil.getUserAgent(), MUtil.getSession(),
                MGlobal.instance().getToken(), mLanguage, mTimezone, mLongitude, mLatitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mUpdateUserExtraColumnObserver);
    }

    private Observer mUpdateUserExtraColumnObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            // Null here means onNext has never delivered a body to this model.
            if (mStatusResult == null){
                mUpdateUserExtraColumnPresenter.updateUserExtraColumnFailed();
            }else {
                if (mStatusResult.error.isEmpty()) {
                    mUpdateUserExtraColumnPresenter.updateUserExtraColumnSucceed();
                } else if(mStatusResult.error.equals("token_expired")){
                    // token refresh requested by the extra column update
                    mGetTokenFlag = 20;
                    getToken();
                }else{
                    mUpdateUserExtraColumnPresenter.updateUserExtraColumnFailed();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mUpdateUserExtraColumnPresenter.updateUserExtraColumnFailed();
        }

        @Override
        public void onNext(StatusResult result) {
            mStatusResult = result;
        }
    };
}
