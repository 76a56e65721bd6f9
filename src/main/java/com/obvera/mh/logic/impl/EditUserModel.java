/*
 * Sends a profile edit to the server through Retrofit and reports the outcome to an
 * IEditUserPresenter. editUser stores every argument in fields and then calls modifySubUser. That
 * method builds the request from those fields, runs it on an IO thread, and delivers the reply to
 * mEditUserObserver on the Android main thread. The observer keeps the StatusResult from onNext
 * and decides in onCompleted: an empty error means success, "token_expired" sets the inherited
 * mGetTokenFlag and calls getToken(), and any other error fails. onGetTokenSucceed reruns
 * modifySubUser with the stored fields, so a retry sends the same values.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IEditUserModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IEditUserPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditUserModel extends BaseHttpRequestModel implements IEditUserModel{
    private IEditUserPresenter mEditUserPresenter;
    /**
     * The reply last seen by onNext, which onCompleted reads to choose success, token refresh or
     * failure.
     */
    private StatusResult mStatusResult;
    private String mNick;
    private String mAvatar;
    private int mSex;
    private String mHeight;
    private String mHeightUnit;
    private String mWeight;
    private String mWeightUnit;
    private String mBirthday;

    public EditUserModel(IEditUserPresenter presenter) {
        mEditUserPresenter = presenter;
    }

    @Override
    protected void onGetTokenSucceed() {
        modifySubUser();
    }

    @Override
    protected void onGetTokenFailed() {
        mEditUserPresenter.editUserFailed();
    }

    @Override
    public void editUser(String nick, String avatar, int sex, String height, String heightUnit, String weight, String weightUnit, String birthday) {
        // The fields are stored before the request because modifySubUser reads them rather than
        // the arguments, and so does its rerun from onGetTokenSucceed.
        mNick = nick;
        mAvatar = avatar;
        mSex = sex;
        mHeight = height;
        mHeightUnit = heightUnit;
        mWeight = weight;
        mWeightUnit = weightUnit;
        mBirthday = birthday;

        modifySubUser();
    }

    private void modifySubUser() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Nick and avatar go through MUtil.getURLEncode, and sex is sent as decimal text, so 1
        // becomes "1". Height, weight, their units and birthday are sent as given, after the user
        // agent, session and current token.
        serviceStore.modifyUserWithAvatar(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                MUtil.getURLEncode(mNick),
                MUtil.getURLEncode(mAvatar),
                String.valueOf(mSex),
                mHeight,
                mHeightUnit,
                mWeight,
                mWeightUnit,
                mBirthday)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mEditUserObserver);
    }


    private rx.Observer mEditUserObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            if (mStatusResult == null) {
                mEditUserPresenter.editUserFailed();
            } else {
                if (mStatusResult.error.isEmpty()) {
                    mEditUserPresenter.editUserSucceed();
                } else {
                    if (mStatusResult.error.equals("token_expired")) {
                        mGetTokenFlag = 17;
                        getToken();
                    } else {
                        mEditUserPresenter.editUserFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Under the Rx contract onCompleted does not follow an error, so this is the only
            // outcome for a failed call.
            mEditUserPresenter.editUserFailed();
        }

        @Override
        public void onNext(StatusResult o) {
            mStatusResult = o;
        }
    };
}
