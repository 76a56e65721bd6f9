/*
 * Loads one page of the user's collected articles and hands the result to the presenter.
 * getCollectArticleList(int) stores the page and sends the request with the user agent, session,
 * token and page. The observer keeps the reply, and on completion it forwards the whole
 * ArticleListResult, reports failure, or requests a new token on "token_expired". A successful
 * refresh reloads the same page, because the page number stays in a field.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ICollectModel;
import com.obvera.mh.model.ArticleListResult;
import com.obvera.mh.presenter.interfaces.ICollectPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 收藏
 */
public class CollectModel extends BaseHttpRequestModel implements ICollectModel {

    private ICollectPresenter mGetArticleListPresenter;
    private ArticleListResult mArticleListResult;

    /**
     * Reused by the reload after a token refresh, so the retry fetches the same page that was
     * requested.
     */
    private int mPage;

    public CollectModel(ICollectPresenter collectPresenter) {
        mGetArticleListPresenter = collectPresenter;
    }

    private Observer mGetArticleListObserver = new Observer<ArticleListResult>() {

        @Override
        public void onCompleted() {
            if (mArticleListResult == null) {
                mGetArticleListPresenter.getCollectArticleListFailed();
            } else if (mArticleListResult.error.isEmpty()) {
                // The presenter receives the full result object, not just its list, so it can read
                // any paging fields the result holds.
                mGetArticleListPresenter.getCollectArticleListSucceed(mArticleListResult);
            } else if (mArticleListResult.error.equals("token_expired")) {
                // This flag is only written in this class; it is not set again before the reload.
                mGetTokenFlag = 28;
                getToken();
            } else {
                mGetArticleListPresenter.getCollectArticleListFailed();
            }
        }

        @Override
        public void onError(Throwable e) {
            mGetArticleListPresenter.getCollectArticleListFailed();
        }

        @Override
        public void onNext(ArticleListResult articleList) {
            mArticleListResult = articleList;
        }
    };

    @Override
    public void getCollectArticleList(int page) {
        mPage = page;
        getCollectArticleList();
    }

    @Override
    protected void onGetTokenSucceed() {
        getCollectArticleList();
    }

    @Override
    protected void onGetTokenFailed() {
        mGetArticleListPresenter.getCollectArticleListFailed();
    }

    private void getCollectArticleList() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore getArticleListService = retrofit.create(ServiceStore.class);
        // The page is sent as a string, so page 2 goes out as "2".
        getArticleListService.getCollectArticleList(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), String.valueOf(mPage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetArticleListObserver);
    }
}
