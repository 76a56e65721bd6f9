/*
 * Runs two bed-side operations for a device: removing a user from a side, and swapping the sides.
 * Each public method stores its arguments in fields and sends its own request, and each has an
 * observer that stores the StatusResult it gets. On completion an observer reports success when
 * the error string is empty. On "token_expired" it writes a flag, 21 for removal or 23 for the
 * swap, and calls getToken. The token hooks switch on that flag to resend the matching request
 * from the stored fields or to report its failure.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IDeviceOperationModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IDeviceOperationPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设备操作：移除床侧用户、交换床侧
 */
public class DeviceOperationModel extends BaseHttpRequestModel implements IDeviceOperationModel {

    private IDeviceOperationPresenter mDeviceOperationPresenter;
    /**
     * One field serves both observers, so the latest reply from either request replaces the
     * previous one.
     */
    private StatusResult mStatusResult;

    /**
     * Stored so the no-argument resend after a token refresh repeats the exact request;
     * exchangeSide only updates mDeviceId.
     */
    private String mUserId, mDeviceId, mUserSide, mType;

    public DeviceOperationModel(IDeviceOperationPresenter presenter) {
        mDeviceOperationPresenter = presenter;
    }

    private Observer mRemoveUserFormSideObserver = new Observer<StatusResult>() {

        @Override
        public void onCompleted() {
            if (mStatusResult == null) {
                mDeviceOperationPresenter.removeUserForSideFailed();
            } else {
                if (mStatusResult.error.isEmpty()) {
                    mDeviceOperationPresenter.removeUserForSideSucceed();
                } else {
                    if (mStatusResult.error.equals("token_expired")) {
                        // 21 routes both token hooks to the removal request.
                        mGetTokenFlag = 21;
                        getToken();
                    } else {
                        mDeviceOperationPresenter.removeUserForSideFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mDeviceOperationPresenter.removeUserForSideFailed();
        }

        @Override
        public void onNext(StatusResult status) {
            mStatusResult = status;
        }
    };

    private Observer mExchangeSideObserver = new Observer<StatusResult>() {

        @Override
        public void onCompleted() {
            if (mStatusResult == null) {
                mDeviceOperationPresenter.exchangeSideFailed();
            } else {
                if (mStatusResult.error.isEmpty()) {
                    mDeviceOperationPresenter.exchangeSideSucceed();
                } else {
                    if (mStatusResult.error.equals("token_expired")) {
                        // 23 routes both token hooks to the swap request.
                        mGetTokenFlag = 23;
                        getToken();
                    } else {
                        mDeviceOperationPresenter.exchangeSideFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mDeviceOperationPresenter.exchangeSideFailed();
        }

        @Override
        public void onNext(StatusResult status) {
            mStatusResult = status;
        }
    };

    @Override
    protected void onGetTokenSucceed() {
        // Any flag value other than 21 or 23 leaves this hook without a resend.
        switch (mGetTokenFlag) {
            case 21:
                removeUserFormSide();
                break;
            case 23:
                exchangeSide();
                break;
        }
    }

    @Override
    protected void onGetTokenFailed() {
        // For example, a failed refresh after flag 23 calls exchangeSideFailed and never calls
        // removeUserForSideFailed.
        switch (mGetTokenFlag) {
            case 21:
                mDeviceOperationPresenter.removeUserForSideFailed();
                break;
            case 23:
                mDeviceOperationPresenter.exchangeSideFailed();
                break;
        }
    }

    @Override
    public void removeUserForSide(String userId, String deviceId, String side, String type) {
        mUserId = userId;
        mDeviceId = deviceId;
        mUserSide = side;
        mType = type;

        removeUserFormSide();
    }

    @Override
    public void exchangeSide(String deviceId) {
        mDeviceId = deviceId;

        exchangeSide();
    }

    private void removeUserFormSide() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore removeUserFormSideService = retrofit.create(ServiceStore.class);
        // The seven arguments are user agent, session, token, user id, device id, side and type,
        // in the order that ServiceStore.removeUserFormSide takes them.
        removeUserFormSideService.removeUserFormSide(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mUserId, mDeviceId, mUserSide, mType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRemoveUserFormSideObserver);
    }

    private void exchangeSide() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore exchangeSideService = retrofit.create(ServiceStore.class);
        // The swap request needs only the device id beyond the common user agent, session and
        // token.
        exchangeSideService.exchangeSide(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDeviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mExchangeSideObserver);
    }
}
