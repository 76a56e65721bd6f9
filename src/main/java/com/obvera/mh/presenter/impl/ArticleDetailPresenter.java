/*
 * Forwards a request to collect an article by id to a model, which it creates with itself as the
 * argument. It turns the two outcome callbacks into the view's matching show methods. Neither
 * callback carries data, so the view learns only which outcome happened.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.ArticleDetailModel;
import com.obvera.mh.logic.interfaces.IArticleDetailModel;
import com.obvera.mh.presenter.interfaces.IArticleDetailPresenter;
import com.obvera.mh.ui.interfaces.IArticleDetailView;

public class ArticleDetailPresenter implements IArticleDetailPresenter{

    private IArticleDetailView mArticleDetailView;
    private IArticleDetailModel mArticleDetailModel;

    public ArticleDetailPresenter(IArticleDetailView articleDetailView){
        mArticleDetailView = articleDetailView;
        mArticleDetailModel = new ArticleDetailModel(this);
    }

    @Override
    public void collectArticleToServer(int article_id) {
        mArticleDetailModel.collectArticle(article_id);
    }

    @Override
    public void collectArticleSucceed() {
        mArticleDetailView.showCollectArticleSucceed();
    }

    @Override
    public void collectArticleFailed() {
        mArticleDetailView.showCollectArticleFailed();
    }
}
