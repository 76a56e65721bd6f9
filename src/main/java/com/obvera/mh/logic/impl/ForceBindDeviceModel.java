/*
 * Asks the server to bind a device id to the current account and reports the result to an
 * IForceBindDevicePresenter. forceBindDevice(String) keeps the id in mDeviceId before calling the
 * private overload, which sends the user agent, session, token and id on an IO thread. Replies
 * arrive on the Android main thread in mForceBindDeviceObserver. That observer stores the
 * StatusResult in onNext and picks success, token refresh or failure in onCompleted. After a
 * refresh, onGetTokenSucceed binds again with the same stored id.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IForceBindDeviceModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IForceBindDevicePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForceBindDeviceModel extends BaseHttpRequestModel implements IForceBindDeviceModel{
    private IForceBindDevicePresenter mForceBindDevicePresenter;
    private StatusResult mStatusResult;
    private String mDeviceId;

    public ForceBindDeviceModel(IForceBindDevicePresenter presenter) {
        mForceBindDevicePresenter = presenter;
    }

    @Override
    public void forceBindDevice(String deviceId) {
        // The id is kept in a field so the rebind in onGetTokenSucceed, which has no argument,
        // uses the same device.
        mDeviceId = deviceId;
        forceBindDevice();
    }

    @Override
    protected void onGetTokenSucceed() {
        forceBindDevice();
    }

    @Override
    protected void onGetTokenFailed() {
        mForceBindDevicePresenter.forceBindDeviceFailed();
    }

    private void forceBindDevice() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // MGlobal.instance().getToken() is read on each call, so a rerun after getToken() sends
        // whatever token is then current.
        serviceStore.forceBindDevice(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDeviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mForceBindDeviceObserver);
    }

    private rx.Observer mForceBindDeviceObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            if (mStatusResult == null) {
                mForceBindDevicePresenter.forceBindDeviceFailed();
            } else {
                // An empty error string counts as success; the body carries nothing else used
                // here.
                if (mStatusResult.error.isEmpty()) {
                    mForceBindDevicePresenter.forceBindDeviceSucceed();
                } else {
                    if (mStatusResult.error.equals("token_expired")) {
                        // The inherited mGetTokenFlag is set before getToken() so that it is in
                        // place when the refresh starts.
                        mGetTokenFlag = 14;
                        getToken();
                    } else {
                        mForceBindDevicePresenter.forceBindDeviceFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mForceBindDevicePresenter.forceBindDeviceFailed();
        }

        @Override
        public void onNext(StatusResult o) {
            mStatusResult = o;
        }
    };
}
