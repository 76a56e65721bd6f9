/*
 * Fetches a version value for the anti-snore feature and hands it to an
 * IGetAntiSnoreVersionPresenter. getAntiSnoreVersion and onGetTokenSucceed both call
 * getAntiSnoreVersionForRetrofit. That method keeps the returned Subscription so
 * cancelGetAntiSnoreVersion can unsubscribe from the request in flight. mGetAntiSnoreObserver
 * stores the reply from onNext and judges it in onCompleted. On success only data.value reaches
 * the presenter; "token_expired" calls getToken(); anything else, or no reply at all, reports a
 * failure.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetAntiSnoreVersionModel;
import com.obvera.mh.model.AntiSnoreVersionResult;
import com.obvera.mh.presenter.interfaces.IGetAntiSnoreVersionPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetAntiSnoreVersionModel extends BaseHttpRequestModel implements IGetAntiSnoreVersionModel{
    private IGetAntiSnoreVersionPresenter mIGetAntiSnoreVersionPresenter;
    private AntiSnoreVersionResult mAntiSnoreVersionResult;
    /**
     * Handle of the latest request. It stays null until the first call, which is why the cancel
     * method checks for null before unsubscribing.
     */
    private Subscription mGetAntiSnoreVersionSubscription;

    public GetAntiSnoreVersionModel(IGetAntiSnoreVersionPresenter presenter) {
        mIGetAntiSnoreVersionPresenter = presenter;
    }

    @Override
    protected void onGetTokenSucceed() {
        getAntiSnoreVersionForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        mIGetAntiSnoreVersionPresenter.getAntiSnoreVersionFailed();
    }

    @Override
    public void getAntiSnoreVersion() {
        getAntiSnoreVersionForRetrofit();
    }

    @Override
    public void cancelGetAntiSnoreVersion() {
        if (mGetAntiSnoreVersionSubscription != null) {
            // Unsubscribing stops delivery to mGetAntiSnoreObserver, so neither success nor
            // failure reaches the presenter for that request.
            mGetAntiSnoreVersionSubscription.unsubscribe();
        }
    }

    private void getAntiSnoreVersionForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Each call, including the rerun after a token refresh, replaces this handle, so
        // cancelling affects only the newest request. The fixed string "android-anti-snore" is
        // passed as the last argument.
        mGetAntiSnoreVersionSubscription = serviceStore.getAntiSnoreVersion(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                "android-anti-snore")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetAntiSnoreObserver);
    }

    private rx.Observer mGetAntiSnoreObserver = new Observer<AntiSnoreVersionResult>() {
        @Override
        public void onCompleted() {
            if (mAntiSnoreVersionResult == null) {
                mIGetAntiSnoreVersionPresenter.getAntiSnoreVersionFailed();
                return;
            }
            if (mAntiSnoreVersionResult.error.isEmpty()) {
                // Only data.value is handed on, not the whole result. data is read without a null
                // check once the error string is empty.
                mIGetAntiSnoreVersionPresenter.getAntiSnoreVersionSucceed(mAntiSnoreVersionResult.data.value);
            } else if (mAntiSnoreVersionResult.error.equals("token_expired")) {
                // This branch calls getToken() without assigning mGetTokenFlag, so the inherited
                // field keeps whatever value it already had.
                getToken();
            } else {
                mIGetAntiSnoreVersionPresenter.getAntiSnoreVersionFailed();
            }
        }

        @Override
        public void onError(Throwable e) {
            mIGetAntiSnoreVersionPresenter.getAntiSnoreVersionFailed();
        }

        @Override
        public void onNext(AntiSnoreVersionResult o) {
            mAntiSnoreVersionResult = o;
        }
    };
}
