/*
 * Asks the server to remove an article from the user's collection and passes the result to the
 * presenter. The article id is stored so that onGetTokenSucceed can resend the same request. The
 * call runs on the io scheduler and is observed on the Android main thread. onNext saves the
 * StatusResult and onCompleted judges it: an empty error is success, and "token_expired" sets flag
 * 26 and calls getToken. Any other error, a missing result or onError reports failure.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IUncollectModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IUncollectPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UncollectModel extends BaseHttpRequestModel implements IUncollectModel{

    private IUncollectPresenter mUncollectPresenter;
    private StatusResult mStatusResult;
    private int mArticleId;
    public UncollectModel(IUncollectPresenter uncollectPresenter){
        mUncollectPresenter = uncollectPresenter;
    }
    @Override
    public void uncollectArticle(int articleId) {
        // The id is kept in a field because the resend path takes no arguments to rebuild the
        // request from.
        mArticleId = articleId;
        uncollectArticle();
    }

    @Override
    protected void onGetTokenSucceed() {
        // Resends the stored request whatever value mGetTokenFlag holds.
        uncollectArticle();
    }

    @Override
    protected void onGetTokenFailed() {
        // Any failed token refresh ends this request as failed for the presenter.
        mUncollectPresenter.uncollectArticleFailed();
    }

    private void uncollectArticle() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore store = retrofit.create(ServiceStore.class);
        // The id goes out as its decimal string, so article 42 is sent as "42".
        store.uncollectArticle(MUtil.getUserAgent(), MUtil.getSession(),
                MGlobal.instance().getToken(), String.valueOf(mArticleId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mUncollectArticleObserver);
    }

    private Observer mUncollectArticleObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            if (mStatusResult == null){
                mUncollectPresenter.uncollectArticleFailed();
            }else {
                if (mStatusResult.error.isEmpty()) {
                    mUncollectPresenter.uncollectArticleSucceed();
                } else if(mStatusResult.error.equals("token_expired")){
                    // token refresh requested by the uncollect request
                    mGetTokenFlag = 26;
                    getToken();
                }else{
                    mUncollectPresenter.uncollectArticleFailed();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mUncollectPresenter.uncollectArticleFailed();
        }

        @Override
        public void onNext(StatusResult result) {
            mStatusResult = result;
        }
    };
}
