/*
 * Binds a device to the user's account or unbinds it, and reports each outcome to the presenter.
 * Both requests send the stored device id and type with the user agent, session and token, and
 * each has its own observer. The two observers share one result field. On "token_expired" an
 * observer writes a flag, 13 for binding or 14 for unbinding, before it calls getToken. The token
 * hooks switch on that flag to resend the right request or to report the right failure. Only the
 * bind request keeps its Subscription, so only binding can be cancelled.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IDeviceModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IDevicePresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设备绑定
 */
public class DeviceModel extends BaseHttpRequestModel implements IDeviceModel {

    private IDevicePresenter mDevicePresenter;
    /**
     * Shared by both observers; each onNext overwrites whatever the other request stored.
     */
    private StatusResult mStatusResult;

    /**
     * Device id and type are stored so a resend after a token refresh can repeat the call without
     * arguments.
     */
    private String mDeviceId;
    private String mType;

    /**
     * Set each time a bind request is sent; cancelBindDevice uses it to stop delivery of the
     * result.
     */
    private Subscription mBindDeviceSubscription;

    public DeviceModel(IDevicePresenter devicePresenter) {
        mDevicePresenter = devicePresenter;
    }

    private Observer mBindDeviceObserver = new Observer<StatusResult>() {

        @Override
        public void onCompleted() {
            if (mStatusResult == null) {
                mDevicePresenter.bindDeviceFailed("");
            } else {
                if (mStatusResult.error.isEmpty()) {
                    mDevicePresenter.bindDeviceSucceed();
                } else {
                    if (mStatusResult.error.equals("token_expired")) {
                        // Makes onGetTokenSucceed resend the bind request and onGetTokenFailed
                        // report bindDeviceFailed.
                        mGetTokenFlag = 13;
                        getToken();
                    } else {
                        mDevicePresenter.bindDeviceFailed(mStatusResult.error);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mDevicePresenter.bindDeviceFailed("");
        }

        @Override
        public void onNext(StatusResult status) {
            mStatusResult = status;
        }
    };

    private Observer mUnbindDeviceObserver = new Observer<StatusResult>() {

        @Override
        public void onCompleted() {
            if (mStatusResult == null) {
                mDevicePresenter.unBindDeviceFailed();
            } else {
                if (mStatusResult.error.isEmpty()) {
                    mDevicePresenter.unBindDeviceSucceed();
                } else {
                    if (mStatusResult.error.equals("token_expired")) {
                        // Makes the token hooks pick the unbind branch instead of the bind branch.
                        mGetTokenFlag = 14;
                        getToken();
                    } else {
                        mDevicePresenter.unBindDeviceFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mDevicePresenter.unBindDeviceFailed();
        }

        @Override
        public void onNext(StatusResult status) {
            mStatusResult = status;
        }
    };

    @Override
    public void bindDevice(String deviceId, String type) {
        mDeviceId = deviceId;
        mType = type;
        bindDevice();
    }

    @Override
    public void unBindDevice(String deviceId) {
        // Only the device id is updated here; mType keeps whatever value it last had.
        mDeviceId = deviceId;
        unbindDevice();
    }

    @Override
    protected void onGetTokenSucceed() {
        // For example, a flag of 14 resends the unbind request, and any value other than 13 or 14
        // does nothing.
        switch (mGetTokenFlag) {
            case 13:
                bindDevice();
                break;
            case 14:
                unbindDevice();
                break;
        }
    }

    @Override
    protected void onGetTokenFailed() {
        switch (mGetTokenFlag) {
            case 13:
                mDevicePresenter.bindDeviceFailed("");
                break;
            case 14:
                mDevicePresenter.unBindDeviceFailed();
                break;
        }
    }

    @Override
    public void cancelBindDevice() {
        // The null check covers a cancel before any bind was sent, and once unsubscribed the
        // observer no longer gets onCompleted or onError.
        if (mBindDeviceSubscription != null && !mBindDeviceSubscription.isUnsubscribed()) {
            mBindDeviceSubscription.unsubscribe();
        }
    }

    private void bindDevice() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore bindDeviceService = retrofit.create(ServiceStore.class);
        // Storing the Subscription is what makes this request cancellable; the unbind call below
        // does not keep one.
        mBindDeviceSubscription = bindDeviceService.bindDevice(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDeviceId, mType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBindDeviceObserver);
    }

    private void unbindDevice() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore unbindDeviceService = retrofit.create(ServiceStore.class);
        unbindDeviceService.unbindDevice(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDeviceId, mType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mUnbindDeviceObserver);
    }
}
