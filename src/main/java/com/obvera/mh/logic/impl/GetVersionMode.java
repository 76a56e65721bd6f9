/*
 * Fetches a version value from the server for the "android" platform and passes it to the
 * presenter through getVersionSucceed, or reports getVersionFailed. getVersion and the
 * token-success hook both send the same Retrofit request. The observer keeps the reply from onNext
 * and decides the outcome in onCompleted. A "token_expired" error there calls the inherited
 * getToken, and onGetTokenSucceed then resends the request unchanged.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetVersionModel;
import com.obvera.mh.model.VersionResult;
import com.obvera.mh.presenter.interfaces.IGetVersionPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetVersionMode extends BaseHttpRequestModel implements IGetVersionModel {

    private IGetVersionPresenter mVersionPresenter;

    private VersionResult mVersionResult;

    public GetVersionMode(IGetVersionPresenter versionPresenter) {
        mVersionPresenter = versionPresenter;
    }

    @Override
    protected void onGetTokenSucceed() {
        getVersionForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        mVersionPresenter.getVersionFailed("");
    }

    @Override
    public void getVersion() {
        getVersionForRetrofit();
    }

    /**
     * The request runs on the io scheduler and its callbacks on the Android main thread, so
     * presenter methods are called on the UI thread. The token is read from MGlobal on every call,
     * not cached in this class.
     */
    private void getVersionForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        serviceStore.getVersion(MUtil.getUserAgent(), MUtil.getSession(),
                MGlobal.instance().getToken(), "android")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetVersionObserver);
    }

    private Observer mGetVersionObserver = new Observer<VersionResult>() {
        @Override
        public void onCompleted() {
            // Null only while no reply has ever been stored. That case is reported as a failure
            // with an empty message.
            if (mVersionResult == null){
                mVersionPresenter.getVersionFailed("");
                return;
            }

            // An empty error string means success, and only the reply's data.value goes to the
            // presenter.
            if (mVersionResult.error.isEmpty()){
                mVersionPresenter.getVersionSucceed(mVersionResult.data.value);
            } else if (mVersionResult.error.equals("token_expired")){
                getToken();
            } else {
                mVersionPresenter.getVersionFailed(mVersionResult.error);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Under the Rx contract, onError and onCompleted never both run for one request. So a
            // network or parse error ends here with a single failure callback and no token retry.
            mVersionPresenter.getVersionFailed("");
        }

        @Override
        public void onNext(VersionResult versionResult) {
            mVersionResult = versionResult;
        }
    };
}
