/*
 * Requests one page of articles in a given language through a model and delivers the result object
 * or an error string to the view. The model is built in the constructor with this presenter as its
 * argument. The presenter holds no paging state, so each call carries its own page number.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetArticleListModel;
import com.obvera.mh.logic.interfaces.IGetArticleListModel;
import com.obvera.mh.model.ArticleListResult;
import com.obvera.mh.presenter.interfaces.IGetArticleListPresenter;
import com.obvera.mh.ui.interfaces.IGetArticleListView;

public class GetArticleListPresenter implements IGetArticleListPresenter {

    private IGetArticleListView mGetArticleListView;
    /**
     * Holds the GetArticleListModel built in the constructor; every request goes through it.
     */
    private IGetArticleListModel mCollectModel;

    public GetArticleListPresenter(IGetArticleListView collectView){
        this.mGetArticleListView = collectView;
        this.mCollectModel = new GetArticleListModel(this);
    }

    @Override
    public void getArticleListToServer(int page,String language) {
        // page and language are passed in the order received, with no range check on page.
        mCollectModel.getArticleList(page,language);
    }

    @Override
    public void getArticleListSucceed(ArticleListResult articleListResult) {
        mGetArticleListView.showGetArticleListSucceed(articleListResult);
    }

    @Override
    public void getArticleListFailed(String error) {
        mGetArticleListView.showGetArticleListFailed(error);
    }
}
