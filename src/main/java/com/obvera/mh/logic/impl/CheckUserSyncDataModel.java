/*
 * Asks the server whether the current user's data has been synced and reports is_sync to the
 * presenter. checkUserSyncData sends the request with the user agent, session and token. The
 * observer stores the reply and judges it on completion: a success needs non-null data and an
 * empty error, "token_expired" triggers a token refresh, and every other case fails. After a
 * successful refresh the request is sent again without any extra state, because it takes no
 * parameters of its own.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ICheckUserSyncDataModel;
import com.obvera.mh.model.CheckUserSyncDataResult;
import com.obvera.mh.presenter.interfaces.ICheckUserSyncDataPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 检查用户数据是否已同步
 */
public class CheckUserSyncDataModel extends BaseHttpRequestModel implements ICheckUserSyncDataModel {

    private ICheckUserSyncDataPresenter mCheckUserSyncDataPresenter;
    /**
     * Holds the sync-check reply; it is set by onNext and read by onCompleted.
     */
    private CheckUserSyncDataResult mCheckEmailExistsResult;

    public CheckUserSyncDataModel(ICheckUserSyncDataPresenter checkUserSyncDataPresenter) {
        mCheckUserSyncDataPresenter = checkUserSyncDataPresenter;
    }

    private Observer mCheckUserSyncDataObserver = new Observer<CheckUserSyncDataResult>() {

        @Override
        public void onCompleted() {
            // A response with null data counts as a failure unless its error is "token_expired",
            // so data.is_sync is only read when data is present.
            if (mCheckEmailExistsResult != null && (mCheckEmailExistsResult.data != null || "token_expired".equals(mCheckEmailExistsResult.error))) {
                // With data present, error "" calls checkUserSyncDataSucceed with data.is_sync,
                // while error "busy" goes to checkUserSyncDataFailed.
                if (mCheckEmailExistsResult.error.isEmpty()) {
                    mCheckUserSyncDataPresenter.checkUserSyncDataSucceed(mCheckEmailExistsResult.data.is_sync);
                } else {
                    if (mCheckEmailExistsResult.error.equals("token_expired")) {
                        // mGetTokenFlag is left as the last send set it, unlike the other models,
                        // which write a flag before getToken.
                        getToken();
                    } else {
                        mCheckUserSyncDataPresenter.checkUserSyncDataFailed();
                    }
                }
            } else {
                mCheckUserSyncDataPresenter.checkUserSyncDataFailed();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A network or parsing error always ends as a failure, with no token refresh
            // attempted.
            mCheckUserSyncDataPresenter.checkUserSyncDataFailed();
        }

        @Override
        public void onNext(CheckUserSyncDataResult o) {
            mCheckEmailExistsResult = o;
        }
    };

    @Override
    protected void onGetTokenSucceed() {
        checkUserSyncDataForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        mCheckUserSyncDataPresenter.checkUserSyncDataFailed();
    }

    @Override
    public void checkUserSyncData() {
        // The public entry point and the retry in onGetTokenSucceed share one sender, so both send
        // identical requests.
        checkUserSyncDataForRetrofit();
    }

    private void checkUserSyncDataForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        mGetTokenFlag = 56;
        ServiceStore checkUserSyncDataService = retrofit.create(ServiceStore.class);
        // Unlike the email and mobile checks, this request also carries the session from
        // MUtil.getSession().
        checkUserSyncDataService.checkUserSyncData(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCheckUserSyncDataObserver);
    }
}
