/*
 * Requests one page of collected articles through a model built with this presenter. On success it
 * hands the resulting ArticleListResult to the view untouched. The page number goes to the model
 * as given, and a failure reaches the view without detail.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.CollectModel;
import com.obvera.mh.logic.interfaces.ICollectModel;
import com.obvera.mh.model.ArticleListResult;
import com.obvera.mh.presenter.interfaces.ICollectPresenter;
import com.obvera.mh.ui.interfaces.ICollectView;

public class CollectPresenter implements ICollectPresenter{

    private ICollectView mGetArticleListView;
    private ICollectModel mCollectModel;

    public CollectPresenter(ICollectView getArticleListView){
        mGetArticleListView = getArticleListView;
        mCollectModel = new CollectModel(this);
    }

    @Override
    public void getCollectArticleListToServer(int page) {
        mCollectModel.getCollectArticleList(page);
    }

    @Override
    public void getCollectArticleListSucceed(ArticleListResult result) {
        mGetArticleListView.showGetCollectArticleListSucceed(result);
    }

    @Override
    public void getCollectArticleListFailed() {
        mGetArticleListView.showGetCollectArticleListFailed();
    }
}
