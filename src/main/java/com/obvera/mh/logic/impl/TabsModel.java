/*
 * Uploads a longitude and latitude for the current session and reports success or failure to a
 * tabs presenter. uploadLocation stores the coordinates in fields, then the private request method
 * sends them on an IO thread and hands the reply to one observer on the main thread. On a
 * "token_expired" error the observer sets flag 10 and calls getToken(). onGetTokenSucceed then
 * resends the stored coordinates, and onGetTokenFailed reports failure.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ITabsModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.ITabsPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TabsModel extends BaseHttpRequestModel implements ITabsModel {
    private static final String TAG = TabsModel.class.getSimpleName();
    private ITabsPresenter mTabsPresenter;
    private boolean mGetTokenTag;
    private StatusResult mStatusResult;
    /**
     * Kept so that a resend after a token refresh reuses the last coordinates passed to
     * uploadLocation.
     */
    private double mLongitude;
    private double mLatitude;

    public TabsModel(ITabsPresenter tabsPresenter) {
        mTabsPresenter = tabsPresenter;
    }

    @Override
    public void uploadLocation(double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
        updateLocationForRetrofit();
    }

    @Override
    protected void onGetTokenSucceed() {
        // Only flag 10 is handled. This model tracks its one pending request through mGetTokenFlag
        // alone, with no collection of flags.
        switch (mGetTokenFlag) {
            case 10:
                updateLocationForRetrofit();
                break;
        }
    }

    @Override
    protected void onGetTokenFailed() {
        switch (mGetTokenFlag) {
            case 10:
                mTabsPresenter.uploadLocationFailed();
                break;
        }
    }

    private Observer mUpdateLocationObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            // Unlike the week-report observers, there is no data check here: a reply counts as
            // success as soon as its error is empty.
            if (mStatusResult == null) {
                mTabsPresenter.uploadLocationFailed();
                return;
            }
            if (mStatusResult.error.isEmpty()) {
                mTabsPresenter.uploadLocationSucceed();
            } else {
                if (mStatusResult.error.equals("token_expired")) {
                    mGetTokenFlag = 10;
                    getToken();
                } else {
                    mTabsPresenter.uploadLocationFailed();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mTabsPresenter.uploadLocationFailed();
        }

        @Override
        public void onNext(StatusResult statusResult) {
            mStatusResult = statusResult;
        }
    };

    private void updateLocationForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Coordinates are sent as String.valueOf text, so 116.4 becomes "116.4", with longitude
        // ahead of latitude.
        serviceStore.updateLocation(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                String.valueOf(mLongitude), String.valueOf(mLatitude))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mUpdateLocationObserver);
    }
}
