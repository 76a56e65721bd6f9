/*
 * Sends a request to unbind a device and reports the outcome to the presenter. unBindDevice stores
 * the id and type in fields so the same request can be sent again later. The Retrofit call runs on
 * the io scheduler, and its result is delivered to one observer on the Android main thread. onNext
 * keeps the StatusResult, and onCompleted then decides: an empty error means success,
 * "token_expired" sets token flag 14 and calls the inherited getToken, and any other error, a
 * missing result or onError means failure. With flag 14, onGetTokenSucceed resends the stored
 * request and onGetTokenFailed reports failure.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IUnbindDeviceModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IUnbindDevicePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UnbindDeviceModel extends BaseHttpRequestModel implements IUnbindDeviceModel{

    private IUnbindDevicePresenter mDevicePresenter;
    private String mDeviceId;
    private String mType;
    private StatusResult mStatusResult;
    public UnbindDeviceModel(IUnbindDevicePresenter devicePresenter){
        mDevicePresenter = devicePresenter;
    }
    @Override
    public void unBindDevice(String id, String type) {
        // The id and type are kept in fields rather than passed along, because a resend after a
        // token refresh rebuilds the request from them.
        mDeviceId = id;
        mType = type;
        unbindDevice();
    }

    @Override
    protected void onGetTokenSucceed() {
        switch (mGetTokenFlag){
            // token refresh requested by the unbind request
            case 14:
                unbindDevice();
                break;
        }
    }

    @Override
    protected void onGetTokenFailed() {
        switch (mGetTokenFlag){
            case 14:
                mDevicePresenter.unBindDeviceFailed();
                break;
        }
    }

    /**
     * User agent, session and token are read each time this runs, so a resend goes out with
     * whatever token MGlobal holds at that moment.
     */
    private void unbindDevice() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore store = retrofit.create(ServiceStore.class);
        store.unbindDevice(MUtil.getUserAgent(), MUtil.getSession(),
                MGlobal.instance().getToken(), mDeviceId, mType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mUnbindDeviceObserver);
    }

    private Observer mUnbindDeviceObserver = new Observer<StatusResult>() {

        @Override
        public void onCompleted() {
            if (mStatusResult == null){
                mDevicePresenter.unBindDeviceFailed();
            }else {
                if (mStatusResult.error.isEmpty()) {
                    mDevicePresenter.unBindDeviceSucceed();
                } else if(mStatusResult.error.equals("token_expired")){
                    mGetTokenFlag = 14;
                    getToken();
                }else{
                    mDevicePresenter.unBindDeviceFailed();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mDevicePresenter.unBindDeviceFailed();
        }

        @Override
        public void onNext(StatusResult result) {
            mStatusResult = result;
        }
    };
}
