/*
 * Sends one device's id along with the user agent, session and MGlobal token, and hands the whole
 * DeviceInfoResult to the presenter on success. The call runs on the io scheduler, and the
 * observer runs on the main thread. onNext stores the reply and raises a flag when its error is
 * "token_expired"; onCompleted reads the flag first. The id lives in a field, so the request
 * resent after a token refresh asks about the same device.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetSingleDeviceInfoModel;
import com.obvera.mh.model.DeviceInfoResult;
import com.obvera.mh.presenter.interfaces.IGetSingleDeviceInfoPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fetches one device's info by id. onError, a stream that completes without an item, an error
 * reply and a failed token refresh all report failure with an empty message; token_expired
 * refreshes the token and asks again.
 */
public class GetSingleDeviceInfoModel extends BaseHttpRequestModel implements IGetSingleDeviceInfoModel {

    private IGetSingleDeviceInfoPresenter mGetSingleDeviceInfoPresenter;
    /**
     * Set by getSingleDeviceToServer before each request and reused by the resend in
     * onGetTokenSucceed.
     */
    private String mDeviceId;
    private DeviceInfoResult mDeviceInfoResult;
    /**
     * Raised by onNext for a "token_expired" reply. Calling equals on the literal keeps a null
     * error from throwing. onCompleted clears it once the refresh has started.
     */
    private boolean mGetTokenTag;

    private Observer mGetDeviceUserObserver = new Observer<DeviceInfoResult>(){

        @Override
        public void onCompleted() {
            // A flagged reply calls neither presenter method here. For example, error
            // "token_expired" sets the flag to 22, starts getToken() and clears the tag, and the
            // resend then reports the result.
            if(mGetTokenTag) {
                mGetTokenFlag = 22;
                getToken();
                mGetTokenTag = false;
            }else{
                // Null means no item arrived. A non-empty error other than "token_expired" also
                // fails, because that case was taken by the branch above.
                if(null==mDeviceInfoResult || !mDeviceInfoResult.error.isEmpty()) {
                    mGetSingleDeviceInfoPresenter.getSingleDeviceInfoFailed("");
                }else{
                    mGetSingleDeviceInfoPresenter.getSingleDeviceInfoSucceed(mDeviceInfoResult);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mGetSingleDeviceInfoPresenter.getSingleDeviceInfoFailed("");
        }

        @Override
        public void onNext(DeviceInfoResult o) {
            mDeviceInfoResult = o;
            mGetTokenTag = "token_expired".equals(o.error);
        }
    };

    public GetSingleDeviceInfoModel(IGetSingleDeviceInfoPresenter presenter) {
        mGetSingleDeviceInfoPresenter = presenter;
    }


    @Override
    protected void onGetTokenSucceed() {
        getSingleDeviceForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        mGetSingleDeviceInfoPresenter.getSingleDeviceInfoFailed("");
    }

    @Override
    public void getSingleDeviceToServer(String deviceId) {
        mDeviceId = deviceId;
        getSingleDeviceForRetrofit();
    }

    private void getSingleDeviceForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore service = retrofit.create(ServiceStore.class);
        service.getSingleDeviceInfo(MUtil.getUserAgent(),MUtil.getSession(),MGlobal.instance().getToken(),mDeviceId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mGetDeviceUserObserver);
    }
}
