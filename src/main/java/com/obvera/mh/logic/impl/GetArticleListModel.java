/*
 * Loads one page of articles in a given language and reports it to an IGetArticleListPresenter.
 * getArticleList stores the page and language, then calls getArticleListForRetrofit, which sends
 * them on an IO thread and observes the reply on the Android main thread. mGetArticleListObserver
 * keeps the ArticleListResult from onNext and settles it in onCompleted. Success passes the whole
 * result, and a server error passes its error string. A missing reply, a network error or a failed
 * token refresh passes "".
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.IGetArticleListModel;
import com.obvera.mh.model.ArticleListResult;
import com.obvera.mh.presenter.interfaces.IGetArticleListPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetArticleListModel extends BaseHttpRequestModel implements IGetArticleListModel{
    private IGetArticleListPresenter mGetArticleListPresenter;
    /**
     * The stored page number is sent as decimal text, so page 2 goes out as "2".
     */
    private int mPage;
    private String mLanguage;
    private ArticleListResult mArticleListResult;

    public GetArticleListModel(IGetArticleListPresenter collectPresenter) {
        mGetArticleListPresenter = collectPresenter;
    }


    @Override
    public void getArticleList(int page, String language) {
        mPage = page;
        mLanguage = language;
        // The request reads the stored page and language, so the retry after a token refresh asks
        // for the same page.
        getArticleListForRetrofit();
    }

    @Override
    protected void onGetTokenSucceed() {
        getArticleListForRetrofit();
    }

    @Override
    protected void onGetTokenFailed() {
        // A failed token refresh is reported with the same empty message as a network error, so
        // the presenter cannot tell the two apart.
        mGetArticleListPresenter.getArticleListFailed("");
    }


    private void getArticleListForRetrofit() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getArticleList(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                String.valueOf(mPage),
                mLanguage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetArticleListObserver);
    }

    private rx.Observer mGetArticleListObserver = new Observer<ArticleListResult>() {
        @Override
        public void onCompleted() {
            if (mArticleListResult == null) {
                mGetArticleListPresenter.getArticleListFailed("");
                return;
            }
            if (mArticleListResult.error.isEmpty()) {
                mGetArticleListPresenter.getArticleListSucceed(mArticleListResult);
            } else if (mArticleListResult.error.equals("token_expired")) {
                // This model uses 25 as its mGetTokenFlag value before starting the refresh.
                mGetTokenFlag = 25;
                getToken();
            } else {
                // The server's own error text is passed on. For example, an error "x" reaches the
                // presenter as getArticleListFailed("x").
                mGetArticleListPresenter.getArticleListFailed(mArticleListResult.error);
            }
        }

        @Override
        public void onError(Throwable e) {
            mGetArticleListPresenter.getArticleListFailed("");
        }

        @Override
        public void onNext(ArticleListResult o) {
            mArticleListResult = o;
        }
    };


}
