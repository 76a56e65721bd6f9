/*
 * Sends a device remark to the server and reports the result to IAddDeviceMarkPresenter.
 * addDeviceMarkToServer keeps the ID and remark in fields, so a replay after a token refresh
 * resends the same values. The Retrofit call runs on the IO scheduler and its observer runs on the
 * main thread. The observer keeps the last onNext value and decides in onCompleted: an empty error
 * means success, and token_expired starts getToken. getToken then calls onGetTokenSucceed to
 * resend, or onGetTokenFailed to fail with an empty message.
 */
package com.obvera.mh.logic.impl;

import android.text.TextUtils;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IAddDeviceMarkModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IAddDeviceMarkPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddDeviceMarkModel extends BaseHttpRequestModel implements IAddDeviceMarkModel {
    private IAddDeviceMarkPresenter mAddDeviceMarkPresenter;
    private StatusResult mStatusResult;

    private String mDeviceId, mRemark;

    public AddDeviceMarkModel(IAddDeviceMarkPresenter addDeviceMarkPresenter) {
        mAddDeviceMarkPresenter = addDeviceMarkPresenter;
    }

    @Override
    protected void onGetTokenSucceed() {
        addDeviceRemarkForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        // The empty string tells the presenter that there is no server message to show.
        mAddDeviceMarkPresenter.addDeviceMarkFailed("");
    }

    @Override
    public void addDeviceMarkToServer(String device_id, String remark) {
        mDeviceId = device_id;
        mRemark = remark;

        addDeviceRemarkForRetrofit();
    }

    private void addDeviceRemarkForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();

        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        Observable<StatusResult> observable = serviceStore.addDeviceMark(MUtil.getUserAgent(), MUtil.getSession(),
                MGlobal.instance().getToken(), mDeviceId, mRemark);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mAddDeviceMarkObserver);
    }

    private Observer mAddDeviceMarkObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            if (mStatusResult == null) {
                mAddDeviceMarkPresenter.addDeviceMarkFailed("");
                return;
            }

            if (TextUtils.isEmpty(mStatusResult.error)) {
                mAddDeviceMarkPresenter.addDeviceMarkSucceed();
            } else {
                // Any other error code passes the server's error_message on to the presenter.
                if (mStatusResult.error.equals("token_expired")) {
                    getToken();
                } else {
                    mAddDeviceMarkPresenter.addDeviceMarkFailed(mStatusResult.error_message);
                }
            }

        }

        // onError ends the stream without onCompleted, so a network or parse failure is reported
        // only here, with an empty message.
        @Override
        public void onError(Throwable e) {
            mAddDeviceMarkPresenter.addDeviceMarkFailed("");
        }

        @Override
        public void onNext(StatusResult statusResult) {
            mStatusResult = statusResult;
        }
    };
}
