/*
 * Marks an article as collected on the server and reports success or failure to
 * IArticleDetailPresenter. The public collectArticle stores the ID and calls the private overload.
 * That overload sends the ID as a string, with the token from MGlobal, and it is also what
 * onGetTokenSucceed replays after a refresh. The observer records the result in onNext and decides
 * in onCompleted. A null result, a network error, a failed token refresh or any error other than
 * token_expired all end in collectArticleFailed.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IArticleDetailModel;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.presenter.interfaces.IArticleDetailPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleDetailModel extends BaseHttpRequestModel implements IArticleDetailModel {
    /**
     * Stored in mGetTokenFlag before a refresh, but onGetTokenSucceed here ignores the flag and
     * always replays the collect request.
     */
    private static final int GET_TOKEN_FLAG_COLLECT_ARTICLE = 27;

    private IArticleDetailPresenter mArticleDetailPresenter;
    private StatusResult mStatusResult;

    private int mArticleId;

    public ArticleDetailModel(IArticleDetailPresenter articleDetailPresenter) {
        mArticleDetailPresenter = articleDetailPresenter;
    }

    @Override
    public void collectArticle(int articleId) {
        mArticleId = articleId;
        collectArticle();
    }

    @Override
    protected void onGetTokenSucceed() {
        collectArticle();
    }

    @Override
    protected void onGetTokenFailed() {
        mArticleDetailPresenter.collectArticleFailed();
    }

    private void collectArticle() {
        Retrofit retrofit = AppClient.retrofit();

        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        Observable<StatusResult> observable = serviceStore.collectArticle(MUtil.getUserAgent(), MUtil.getSession(),
                MGlobal.instance().getToken(), String.valueOf(mArticleId));
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCollectArticleObserver);
    }

    private Observer mCollectArticleObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            if (mStatusResult == null) {
                mArticleDetailPresenter.collectArticleFailed();
            } else if (mStatusResult.error.isEmpty()) {
                mArticleDetailPresenter.collectArticleSucceed();
            } else if (mStatusResult.error.equals("token_expired")) {
                mGetTokenFlag = GET_TOKEN_FLAG_COLLECT_ARTICLE;
                getToken();
            } else {
                mArticleDetailPresenter.collectArticleFailed();
            }
        }

        @Override
        public void onError(Throwable e) {
            mArticleDetailPresenter.collectArticleFailed();
        }

        @Override
        public void onNext(StatusResult statusResult) {
            mStatusResult = statusResult;
        }
    };
}
