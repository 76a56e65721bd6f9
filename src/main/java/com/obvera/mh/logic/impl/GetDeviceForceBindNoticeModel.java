/*
 * Asks the server for the force-bind device status and forwards the outcome to the presenter.
 * getForceBindDeviceStatus sends the user agent, session and the token held by MGlobal, runs the
 * call on the io scheduler and delivers it to the observer on the Android main thread. onNext only
 * keeps the reply, and onCompleted chooses success, failure or a token refresh. A refresh that
 * reaches onGetTokenSucceed sends the same request again, so the presenter hears about each call
 * once, after any retry.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetDeviceForceBindNoticeModel;
import com.obvera.mh.model.DeviceForceBindNoticeResult;
import com.obvera.mh.presenter.interfaces.IGetDeviceForceBindNoticePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetDeviceForceBindNoticeModel extends BaseHttpRequestModel implements
        IGetDeviceForceBindNoticeModel {

    private IGetDeviceForceBindNoticePresenter mGetDeviceForceBindNoticePresenter;
    /**
     * Reply kept by onNext for onCompleted to judge; it stays null if the stream completes without
     * an item.
     */
    private DeviceForceBindNoticeResult mDeviceForceBindNoticeResult;

    /**
     * In RxJava 1 a stream ends in onError or onCompleted, not both, so each request reports
     * failure at most once through these two paths.
     */
    private Observer mGetForceBindDeviceStatusObserver = new Observer<DeviceForceBindNoticeResult>() {
        @Override
        public void onCompleted() {
            if(null==mDeviceForceBindNoticeResult) {
                mGetDeviceForceBindNoticePresenter.getDeviceForceBindNoticeFailed();
            }else{
                // An empty error string means success, and only the data part of the reply reaches
                // the presenter. "token_expired" refreshes the token instead of failing, and any
                // other error reports failure.
                if(mDeviceForceBindNoticeResult.error.isEmpty())  {
                    mGetDeviceForceBindNoticePresenter.getDeviceForceBindNoticeSucceed(mDeviceForceBindNoticeResult.data);
                }else{
                    if(mDeviceForceBindNoticeResult.error.equals("token_expired")) {
                        // The inherited flag is set to 14 before getToken() starts the refresh.
                        mGetTokenFlag = 14;
                        getToken();
                    }else{
                        mGetDeviceForceBindNoticePresenter.getDeviceForceBindNoticeFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mGetDeviceForceBindNoticePresenter.getDeviceForceBindNoticeFailed();
        }

        @Override
        public void onNext(DeviceForceBindNoticeResult o) {
            mDeviceForceBindNoticeResult = o;
        }
    };

    public GetDeviceForceBindNoticeModel(IGetDeviceForceBindNoticePresenter presenter) {
        mGetDeviceForceBindNoticePresenter = presenter;
    }

    @Override
    protected void onGetTokenSucceed() {
        getForceBindDeviceStatus();
    }

    @Override
    protected void onGetTokenFailed() {
        // A failed refresh ends the call as a plain failure.
        mGetDeviceForceBindNoticePresenter.getDeviceForceBindNoticeFailed();
    }

    @Override
    public void getDeviceForceBindNotice() {
        getForceBindDeviceStatus();
    }

    private void getForceBindDeviceStatus() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore service = retrofit.create(ServiceStore.class);
        service.getForceBindDeviceStatus(MUtil.getUserAgent(),MUtil.getSession(),MGlobal.instance().getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mGetForceBindDeviceStatusObserver);
    }
}
