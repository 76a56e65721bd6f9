/*
 * Sends a device id and an integer double-device setting to the server, together with the user
 * agent, session and token. There is no presenter, so success and failure are only written to the
 * log. On a token_expired answer the observer calls getToken(), and onGetTokenSucceed resends
 * using the stored id and setting.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ISetDoubleDeviceModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetDoubleDeviceModel extends BaseHttpRequestModel implements ISetDoubleDeviceModel{

    private String mDeviceId;
    private int mIsDouble;
    private StatusResult mStatusResult;

    @Override
    protected void onGetTokenSucceed() {
        // Does not read mGetTokenFlag: there is one request to replay, and it uses the fields
        // saved by the public setDoubleDevice.
        setDoubleDevice();
    }

    @Override
    protected void onGetTokenFailed() {
        KLog.e("setDoubleDevice error");
    }

    @Override
    public void setDoubleDevice(String deviceId,int isDouble){
        mDeviceId = deviceId;
        mIsDouble = isDouble;
        // The fields are set before the call so that a replay after a token refresh sends the same
        // id and setting.
        setDoubleDevice();
    }

    private void setDoubleDevice(){
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Passes the session as well as the token; the request runs on the IO scheduler and
        // results are delivered on the main thread.
        serviceStore.setDoubleDevice(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDeviceId, mIsDouble)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSetDoubleObserver);
    }

    private Observer mSetDoubleObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            // A null result and a server error are logged the same way; only onError includes the
            // exception text.
            if (mStatusResult == null){
                KLog.e("setDoubleDevice error");
            } else if (mStatusResult.error.isEmpty()){
                KLog.i("setDoubleDevice success");
            } else if (mStatusResult.error.equals("token_expired")){
                //fail error:token-expired
                mGetTokenFlag = 20;
                // mGetTokenFlag is set to 20 here, but onGetTokenSucceed in this class ignores it.
                getToken();
            } else{
                //fail error
                KLog.e("setDoubleDevice error");
            }
        }

        @Override
        public void onError(Throwable e) {
            KLog.e("setDoubleDevice error " + e.toString());
        }

        @Override
        public void onNext(StatusResult o) {
            mStatusResult = o;
        }
    };
}
