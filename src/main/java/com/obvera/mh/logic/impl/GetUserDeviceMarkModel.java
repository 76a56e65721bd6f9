/*
 * Requests the user's device remarks and returns the full UserDeviceMarkResult to the presenter.
 * The failure callback carries a message: the server's error_message for an ordinary error reply,
 * and an empty string for no reply, a stream error or a failed token refresh. The call runs on the
 * io scheduler, and the observer runs on the main thread. A "token_expired" reply refreshes the
 * token, and onGetTokenSucceed sends the request again.
 */
package com.obvera.mh.logic.impl;

import android.text.TextUtils;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetUserDeviceMarkModel;
import com.obvera.mh.model.UserDeviceMarkResult;
import com.obvera.mh.presenter.interfaces.IGetUserDeviceMarkPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetUserDeviceMarkModel extends BaseHttpRequestModel implements IGetUserDeviceMarkModel {

    private IGetUserDeviceMarkPresenter mGetUserDeviceMarkPresenter;
    private UserDeviceMarkResult mUserDeviceMarkResult;

    private Observer mGetUserDeviceMarkObserver = new Observer<UserDeviceMarkResult>(){

        @Override
        public void onCompleted() {
            // No item arrived before completion, so there is nothing to judge; the early return
            // skips the error checks that would read the null reply.
            if(null==mUserDeviceMarkResult) {
                mGetUserDeviceMarkPresenter.getUserDeviceMarkFailed("");
                return;
            }
            // TextUtils.isEmpty treats both a null and an empty error as success, so a reply
            // without an error field still succeeds.
            if(TextUtils.isEmpty(mUserDeviceMarkResult.error)) {
                mGetUserDeviceMarkPresenter.getUserDeviceMarkSucceed(mUserDeviceMarkResult);
            }else{
                if(mUserDeviceMarkResult.error.equals("token_expired")) {
                    // No mGetTokenFlag value is set before this refresh.
                    getToken();
                }else{
                    // The server's own error_message reaches the presenter, so the caller can show
                    // it. Other failures pass an empty string.
                    mGetUserDeviceMarkPresenter.getUserDeviceMarkFailed(mUserDeviceMarkResult.error_message);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mGetUserDeviceMarkPresenter.getUserDeviceMarkFailed("");
        }

        @Override
        public void onNext(UserDeviceMarkResult o) {
            mUserDeviceMarkResult = o;
        }
    };

    public GetUserDeviceMarkModel(IGetUserDeviceMarkPresenter presenter) {
        mGetUserDeviceMarkPresenter = presenter;
    }

    @Override
    protected void onGetTokenSucceed() {
        getUserDeviceMarkForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        mGetUserDeviceMarkPresenter.getUserDeviceMarkFailed("");
    }

    @Override
    public void getUserDeviceRemarkToServer() {
        getUserDeviceMarkForRetrofit();
    }

    private void getUserDeviceMarkForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore service = retrofit.create(ServiceStore.class);
        service.getUserDeviceMark(MUtil.getUserAgent(),MUtil.getSession(),MGlobal.instance().getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mGetUserDeviceMarkObserver);
    }
}
