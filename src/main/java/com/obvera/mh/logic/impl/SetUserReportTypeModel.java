/*
 * Saves a report type string for a user on the server and tells the presenter whether it worked.
 * setUserReportType stores the user id and type in fields before sending, so the request can be
 * rebuilt after a token refresh. The observer records the response in onNext and branches in
 * onCompleted. On token_expired it sets mGetTokenFlag to 13 and calls getToken(). After that,
 * onGetTokenSucceed resends without checking the flag, and onGetTokenFailed reports failure.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ISetUserReportTypeModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.ISetUserReportTypePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetUserReportTypeModel extends BaseHttpRequestModel implements ISetUserReportTypeModel{

    private ISetUserReportTypePresenter mSetUserReportTypePresenter;
    private String mUserId;
    private String mType;
    private StatusResult mStatusResult;

    public SetUserReportTypeModel(ISetUserReportTypePresenter presenter){
        mSetUserReportTypePresenter = presenter;
    }

    @Override
    public void setUserReportType(String userId, String type) {
        mUserId = userId;
        mType = type;
        setUserReportType();
    }

    @Override
    protected void onGetTokenSucceed() {
        // Replays with the user id and type saved by the last public call.
        setUserReportType();
    }

    @Override
    protected void onGetTokenFailed() {
        mSetUserReportTypePresenter.setUserReportTypeFailed();
    }

    private void setUserReportType(){
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Sends user agent, session and the token read at call time; the request runs on the IO
        // scheduler and the observer is called on the main thread.
        serviceStore.setUserReportType(
                MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                mUserId, mType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSetUserReportTypeObserver);
    }

    private Observer mSetUserReportTypeObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            // A null result means no response object arrived through onNext; it is reported like
            // any server error.
            if (mStatusResult == null) {
                //fail
                mSetUserReportTypePresenter.setUserReportTypeFailed();
            } else if (mStatusResult.error.isEmpty()) {
                //success
                mSetUserReportTypePresenter.setUserReportTypeSucceed();
            } else if (mStatusResult.error.equals("token_expired")) {
                //fail error:token-expired
                mGetTokenFlag = 13;
                // The flag value 13 is stored, but this class's onGetTokenSucceed resends
                // regardless of it.
                getToken();
            } else {
                //fail error
                mSetUserReportTypePresenter.setUserReportTypeFailed();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Transport or parsing errors skip onCompleted and report the same failure with no
            // detail.
            mSetUserReportTypePresenter.setUserReportTypeFailed();
        }

        @Override
        public void onNext(StatusResult o) {
            mStatusResult = o;
        }
    };
}
