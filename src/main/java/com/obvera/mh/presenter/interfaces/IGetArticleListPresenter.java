/*
 * Loads one page of articles for a given language string. Unlike the collected-list variant, its
 * failure carries a message.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.ArticleListResult;

public interface IGetArticleListPresenter {

    public void getArticleListToServer(int page,String language);

    public void getArticleListSucceed(ArticleListResult articleListResult);

    public void getArticleListFailed(String msg);
}
