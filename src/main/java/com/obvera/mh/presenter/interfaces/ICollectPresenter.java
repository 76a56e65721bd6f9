/*
 * Fetches one page of collected articles by page number. Success returns an ArticleListResult, and
 * failure carries nothing.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.ArticleListResult;

public interface ICollectPresenter {
    public void getCollectArticleListToServer(int page);

    public void getCollectArticleListSucceed(ArticleListResult articleListResult);

    public void getCollectArticleListFailed();
}
