/*
 * Sends a side value for a given user and device, with an integer type, and reports success or
 * failure to the presenter. setSide stores the four arguments and then issues the request. The
 * observer keeps the response from onNext and decides in onCompleted. A token_expired answer
 * triggers getToken(), after which onGetTokenSucceed replays the request from the saved fields. A
 * failed refresh is reported as setSideFailed.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ISetSideModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.ISetSidePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetSideModel extends BaseHttpRequestModel implements ISetSideModel{

    private ISetSidePresenter mSetSidePresenter;
    private String mUserId;
    private String mDeviceId;
    private String mSide;
    private int mType;
    private StatusResult mStatusResult;

    public SetSideModel(ISetSidePresenter presenter){
        mSetSidePresenter = presenter;
    }

    @Override
    public void setSide(String userId,String deviceId, String side, int type){
        mUserId = userId;
        mDeviceId = deviceId;
        mSide = side;
        // The type is kept as an int and converted with String.valueOf only when the request is
        // built; for example, 2 is sent as "2".
        mType = type;
        setSide();
    }

    @Override
    protected void onGetTokenSucceed() {
        setSide();
    }

    @Override
    protected void onGetTokenFailed() {
        // A refresh failure uses the same failure callback as every other error path, so the
        // presenter cannot tell them apart.
        mSetSidePresenter.setSideFailed();
    }


    private void setSide(){
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Sends user agent, session and the token read at call time; the request runs on the IO
        // scheduler and the observer is called on the main thread.
        serviceStore.setSide(
                MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                mUserId, mDeviceId, mSide, String.valueOf(mType))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSetSideObserver);
    }

    private Observer mSetSideObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            // Any outcome other than an empty error string, including a null response, ends in
            // setSideFailed with no message.
            if (mStatusResult == null) {
                //fail
                mSetSidePresenter.setSideFailed();
            } else if (mStatusResult.error.isEmpty()) {
                //success
                mSetSidePresenter.setSideSucceed();
            } else if (mStatusResult.error.equals("token_expired")) {
                //fail error:token-expired
                mGetTokenFlag = 20;
                // mGetTokenFlag is set to 20 first, but onGetTokenSucceed here does not read it
                // and always replays setSide.
                getToken();
            } else {
                //fail error
                mSetSidePresenter.setSideFailed();
            }
        }

        @Override
        public void onError(Throwable e) {
            mSetSidePresenter.setSideFailed();
        }

        @Override
        public void onNext(StatusResult o) {
            mStatusResult = o;
        }
    };

}
