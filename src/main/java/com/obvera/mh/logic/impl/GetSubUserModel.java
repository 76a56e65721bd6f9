/*
 * Requests the sub-user list with the user agent, session and MGlobal token, and passes the whole
 * SubUserListResult to the presenter on success. The call runs on the io scheduler, and the
 * observer runs on the main thread. onNext keeps the reply, and onCompleted picks success, failure
 * or a token refresh. onGetTokenSucceed resends the same request.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetSubUserModel;
import com.obvera.mh.model.SubUserListResult;
import com.obvera.mh.presenter.interfaces.IGetSubUserPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetSubUserModel extends BaseHttpRequestModel implements IGetSubUserModel{

    private IGetSubUserPresenter mGetSubUserPresenter;
    /**
     * Filled by onNext; it is still null in onCompleted when the stream ended without an item.
     */
    private SubUserListResult mSubUserListResult;

    private Observer mGetUserListObserver = new Observer<SubUserListResult>() {
        @Override
        public void onCompleted() {
            if(null==mSubUserListResult) {
                mGetSubUserPresenter.getSubUserFailed();
            }else{
                // An empty error is success; "token_expired" refreshes the token, and any other
                // text reports failure.
                if(mSubUserListResult.error.isEmpty()) {
                    mGetSubUserPresenter.getSubUserSucceed(mSubUserListResult);
                }else{
                    if(mSubUserListResult.error.equals("token_expired")) {
                        // No mGetTokenFlag value is set before this refresh.
                        getToken();
                    }else{
                        mGetSubUserPresenter.getSubUserFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Network or conversion errors land here instead of in onCompleted.
            mGetSubUserPresenter.getSubUserFailed();
        }

        @Override
        public void onNext(SubUserListResult o) {
            mSubUserListResult = o;
        }
    };

    public GetSubUserModel(IGetSubUserPresenter presenter) {
        mGetSubUserPresenter = presenter;
    }

    @Override
    protected void onGetTokenSucceed() {
        getSubUserForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        mGetSubUserPresenter.getSubUserFailed();
    }

    @Override
    public void getSubUser() {
        getSubUserForRetrofit();
    }

    private void getSubUserForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore service = retrofit.create(ServiceStore.class);
        service.getSubUser(MUtil.getUserAgent(),MUtil.getSession(),MGlobal.instance().getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mGetUserListObserver);
    }
}
