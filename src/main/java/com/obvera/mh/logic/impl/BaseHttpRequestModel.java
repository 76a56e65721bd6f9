/*
 * Base class that handles token refresh for request models. getToken asks the server for a new
 * token with the fixed app key and secret. On success it stores the token in MGlobal and then
 * calls the subclass hook onGetTokenSucceed, so a replayed request picks up the new token. Any
 * failure, whether a network error, a null result or a non-empty error, calls onGetTokenFailed
 * instead. Subclasses use mGetTokenFlag to tell the hooks which request to replay.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.model.TokenResult;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseHttpRequestModel {
    private static final String ITEM_KEY = "YOUR_APP_KEY";
    private static final String ITEM_SECRET = "YOUR_APP_SECRET";

    /**
     * Public and never reset here; subclasses set it before a refresh and read it in the hooks.
     */
    public int mGetTokenFlag;
    /**
     * For models that send several requests at once: each one that got token_expired adds its
     * flag, and the hooks take them all, so every expired request is replayed or failed once.
     */
    protected final Set<Integer> mTokenExpiredFlags = new LinkedHashSet<>();
    private TokenResult mTokenResult;

    /**
     * 获取token
     */
    public void getToken() {
        getTokenForRetrofit();
    }

    private void getTokenForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();

        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        Observable<TokenResult> observable = serviceStore.getToken(MUtil.getUserAgent(), ITEM_KEY, ITEM_SECRET);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mTokenObserver);
    }

    /** The recorded flags, cleared so that a later token reply finds none. */
    protected List<Integer> takeTokenExpiredFlags() {
        List<Integer> flags = new ArrayList<>(mTokenExpiredFlags);
        mTokenExpiredFlags.clear();
        return flags;
    }

    /**
     * 获取token后继子类需要重写的方法
     */
    protected abstract void onGetTokenSucceed();

    protected abstract void onGetTokenFailed();

    /**
     * One observer is reused for every refresh, and observeOn makes its callbacks run on the main
     * thread.
     */
    private Observer mTokenObserver = new Observer<TokenResult>() {
        @Override
        public void onCompleted() {
            // The token is stored before the hook runs, because the hook's replay reads the token
            // from MGlobal.
            if (mTokenResult != null && mTokenResult.error.isEmpty()) {
                MGlobal.instance().setToken(mTokenResult.data.token);
                onGetTokenSucceed();
            } else {
                onGetTokenFailed();
            }
        }

        @Override
        public void onError(Throwable e) {
            onGetTokenFailed();
        }

        @Override
        public void onNext(TokenResult tokenResult) {
            mTokenResult = tokenResult;
        }
    };
}
