/*
 * Sends profile changes for the signed-in user and for sub-users to the server through Retrofit,
 * along with sub-user creation, sub-user deletion and upload-token requests, and reports each
 * outcome to the presenter. A public entry point stores its arguments in fields. A private sender
 * then builds the call from those fields, runs it on the IO scheduler and delivers it to an
 * observer on the main thread. Each observer keeps the result from onNext and decides in
 * onCompleted: an empty error means success, "token_expired" sets mGetTokenFlag and calls
 * getToken(), and anything else, or onError, means failure. onGetTokenSucceed replays the request
 * from the stored fields, and onGetTokenFailed reports the matching failure.
 */
package com.obvera.mh.logic.impl;

import android.text.TextUtils;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IUserInfoModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.model.SubUserResult;
import com.obvera.mh.model.UploadTokenResult;
import com.obvera.mh.presenter.interfaces.IUserInfoPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoModel extends BaseHttpRequestModel implements IUserInfoModel
{
    /**
     * Receives every success and failure callback; set once in the constructor.
     */
    private IUserInfoPresenter mUserInfoPresenter;
    /**
     * Arguments from the latest public call. The private senders read them, so a retry after token
     * refresh resends the same values; mUserId serves sub-user modify and delete.
     */
    private String mUserId;
    private String mNick;
    private String mAvatar;
    private int mSex;
    private String mHeight;
    private String mHeightUnit;
    private String mWeight;
    private String mWeightUnit;
    private String mBirthday;
    /**
     * True when the modification targets the signed-in account; it chooses between the self and
     * sub-user endpoints and between retry flags 17 and 29.
     */
    private boolean mIsSelf;

    /**
     * Last value handed to onNext for each response type, which onCompleted then inspects;
     * mStatusResult is shared by the delete and modify observers.
     */
    private SubUserResult mSubUserResult;
    private StatusResult mStatusResult;
    private UploadTokenResult mUploadTokenResult;

    public UserInfoModel(IUserInfoPresenter userInfoPresenter)
    {
        this.mUserInfoPresenter = userInfoPresenter;
    }

    /**
     * Handles a create-sub-user response; on "token_expired" it sets flag 15 so onGetTokenSucceed
     * calls createSubUser() again with the stored fields.
     */
    private Observer mCreateSubUserObserver = new Observer<SubUserResult>()
    {
        @Override
        public void onCompleted()
        {
            // Null means no result has been stored for this response type, so it counts as
            // failure.
            if (mSubUserResult == null)
            {
                mUserInfoPresenter.createSubUserFailed();
            } else
            {
                if (mSubUserResult.error.isEmpty())
                {
                    mUserInfoPresenter.createSubUserSucceed();
                } else
                {
                    if (mSubUserResult.error.equals("token_expired"))
                    {
                        mGetTokenFlag = 15;
                        getToken();
                    } else
                    {
                        mUserInfoPresenter.createSubUserFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e)
        {
            mUserInfoPresenter.createSubUserFailed();
        }

        @Override
        public void onNext(SubUserResult userInfoResult)
        {
            mSubUserResult = userInfoResult;
        }
    };

    /**
     * Same decision flow for the upload token; success passes the whole result to the presenter,
     * and flag 19 replays getUploadTokenForRetrofit().
     */
    private Observer mGetUploadTokenObserver = new Observer<UploadTokenResult>()
    {
        @Override
        public void onCompleted()
        {
            if (mUploadTokenResult == null)
            {
                mUserInfoPresenter.getUploadTokenFailed();
            } else
            {
                if (mUploadTokenResult.error.isEmpty())
                {
                    mUserInfoPresenter.getUploadTokenSucceed(mUploadTokenResult);
                } else
                {
                    if (mUploadTokenResult.error.equals("token_expired"))
                    {
                        mGetTokenFlag = 19;
                        getToken();
                    } else
                    {
                        mUserInfoPresenter.getUploadTokenFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e)
        {
            mUserInfoPresenter.getUploadTokenFailed();
        }

        @Override
        public void onNext(UploadTokenResult uploadTokenResult)
        {
            mUploadTokenResult = uploadTokenResult;
        }
    };


    /**
     * Delete-sub-user handling; flag 16 replays deleteSubUser() with the stored mUserId.
     */
    private Observer mDeleteSubUserObserver = new Observer<StatusResult>()
    {
        @Override
        public void onCompleted()
        {
            if (mStatusResult == null)
            {
                mUserInfoPresenter.deleteSubUserFailed();
            } else
            {
                if (mStatusResult.error.isEmpty())
                {
                    mUserInfoPresenter.deleteSubUserSucceed();
                } else
                {
                    if (mStatusResult.error.equals("token_expired"))
                    {
                        mGetTokenFlag = 16;
                        getToken();
                    } else
                    {
                        mUserInfoPresenter.deleteSubUserFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e)
        {
            mUserInfoPresenter.deleteSubUserFailed();
        }

        @Override
        public void onNext(StatusResult statusResult)
        {
            mStatusResult = statusResult;
        }
    };

    /**
     * Shared by modifySelfUser and modifySubUser, so both targets report through the modifySubUser
     * presenter callbacks.
     */
    private Observer mModifyUserObserver = new Observer<StatusResult>()
    {
        @Override
        public void onCompleted()
        {
            if (mStatusResult == null)
            {
                mUserInfoPresenter.modifySubUserFailed();
            } else
            {
                if (mStatusResult.error.isEmpty())
                {
                    mUserInfoPresenter.modifySubUserSucceed();
                } else
                {
                    if (mStatusResult.error.equals("token_expired"))
                    {
                        // retry the same kind of modification after the token is refreshed
                        mGetTokenFlag = mIsSelf ? 17 : 29;
                        getToken();
                    } else
                    {
                        mUserInfoPresenter.modifySubUserFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e)
        {
            mUserInfoPresenter.modifySubUserFailed();
        }

        @Override
        public void onNext(StatusResult statusResult)
        {
            mStatusResult = statusResult;
        }
    };

    /**
     * Stores the profile fields before sending, because the private createSubUser reads them
     * rather than taking arguments.
     */
    @Override
    public void createSubUser(String nick, String avatar, int sex, String height, String heightUnit, String weight, String weightUnit, String birthday)
    {
        mNick = nick;
        mAvatar = avatar;
        mSex = sex;
        mHeight = height;
        mHeightUnit = heightUnit;
        mWeight = weight;
        mWeightUnit = weightUnit;
        mBirthday = birthday;

        createSubUser();
    }

    /**
     * Example: isSelf true with avatar "" stores the values and ends in serviceStore.modifyUser
     * with no avatar parameter; isSelf false with a non-empty avatar ends in
     * modifySubUserWithAvatar using userId.
     */
    @Override
    public void modifyUser(boolean isSelf, String userId, String nick, String avatar, int sex, String height, String heightUnit, String weight, String weightUnit, String birthday)
    {
        mIsSelf = isSelf;
        mUserId = userId;
        mNick = nick;
        mAvatar = avatar;
        mSex = sex;
        mHeight = height;
        mHeightUnit = heightUnit;
        mWeight = weight;
        mWeightUnit = weightUnit;
        mBirthday = birthday;

        modifyUser();
    }

    /**
     * Only mUserId is stored; the delete request sends no profile fields.
     */
    @Override
    public void deleteSubUser(String userId)
    {
        mUserId = userId;
        deleteSubUser();
    }

    /**
     * Takes no arguments, so a retry needs no stored state.
     */
    @Override
    public void getUploadToken()
    {
        getUploadTokenForRetrofit();
    }

    /**
     * Switches on the flag set by the observer that saw "token_expired". Example: a rejected self
     * modification sets 17, so modifySelfUser() is sent again and reads the token from MGlobal
     * anew. A flag outside these five values does nothing.
     */
    @Override
    protected void onGetTokenSucceed()
    {
        switch (mGetTokenFlag)
        {
            case 29:
                modifySubUser();
                break;
            case 17:
                modifySelfUser();
                break;
            case 15:
                createSubUser();
                break;
            case 16:
                deleteSubUser();
                break;
            case 19:
                getUploadTokenForRetrofit();
                break;
        }
    }

    /**
     * Maps the same flag to the presenter failure for the interrupted request; 29 and 17 both
     * report modifySubUserFailed, matching the shared modify observer.
     */
    @Override
    protected void onGetTokenFailed()
    {
        switch (mGetTokenFlag)
        {
            case 29:
                mUserInfoPresenter.modifySubUserFailed();
                break;
            case 17:
                mUserInfoPresenter.modifySubUserFailed();
                break;
            case 15:
                mUserInfoPresenter.createSubUserFailed();
                break;
            case 16:
                mUserInfoPresenter.deleteSubUserFailed();
                break;
            case 19:
                mUserInfoPresenter.getUploadTokenFailed();
                break;
        }
    }

    /**
     * Each sender builds ServiceStore from AppClient.retrofit() and passes the user agent, session
     * and current global token first. Nick and avatar go through MUtil.getURLEncode, sex is sent
     * as text (2 becomes "2"), and the other fields pass unchanged.
     */
    private void createSubUser()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        // The request runs on the IO scheduler and the observer on the Android main thread, so
        // presenter callbacks may touch the UI.
        serviceStore.createSubUser(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                MUtil.getURLEncode(mNick), MUtil.getURLEncode(mAvatar), String.valueOf(mSex), mHeight, mHeightUnit, mWeight, mWeightUnit, mBirthday)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCreateSubUserObserver);
    }

    private void getUploadTokenForRetrofit()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        serviceStore.getUploadToken(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetUploadTokenObserver);
    }

    /**
     * Besides the common auth arguments, sends only the stored mUserId.
     */
    private void deleteSubUser()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.deleteSubUser(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mDeleteSubUserObserver);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. In either case the avatar-free endpoint is used,
     * so no avatar parameter is sent; otherwise the URL-encoded avatar goes to the WithAvatar
     * variant.
     */
    private void modifySubUser()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        Observable<StatusResult> observable;
        if (TextUtils.isEmpty(mAvatar))
        {
            observable = serviceStore.modifySubUser(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                    mUserId, MUtil.getURLEncode(mNick), String.valueOf(mSex), mHeight, mHeightUnit, mWeight, mWeightUnit, mBirthday);
        } else
        {
            observable = serviceStore.modifySubUserWithAvatar(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                    mUserId, MUtil.getURLEncode(mNick), MUtil.getURLEncode(mAvatar), String.valueOf(mSex), mHeight, mHeightUnit, mWeight, mWeightUnit, mBirthday);
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mModifyUserObserver);
    }

    /**
     * Same avatar branching as modifySubUser, but for the signed-in account, so no user id is
     * sent.
     */
    private void modifySelfUser()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);

        Observable<StatusResult> observable;
        if (TextUtils.isEmpty(mAvatar))
        {
            observable = serviceStore.modifyUser(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                    MUtil.getURLEncode(mNick), String.valueOf(mSex), mHeight, mHeightUnit, mWeight, mWeightUnit, mBirthday);
        } else
        {
            observable = serviceStore.modifyUserWithAvatar(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                    MUtil.getURLEncode(mNick), MUtil.getURLEncode(mAvatar), String.valueOf(mSex), mHeight, mHeightUnit, mWeight, mWeightUnit, mBirthday);
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mModifyUserObserver);
    }

    /**
     * Dispatches on mIsSelf and records the matching retry flag, 17 or 29, the same values the
     * modify observer sets on "token_expired".
     */
    private void modifyUser()
    {
        if (mIsSelf)
        {
            modifySelfUser();
            mGetTokenFlag = 17;
        } else
        {
            modifySubUser();
            mGetTokenFlag = 29;
        }
    }
}
