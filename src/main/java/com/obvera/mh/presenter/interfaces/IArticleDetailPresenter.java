/*
 * Collects one article by integer id, with success and failure callbacks that carry nothing.
 */
package com.obvera.mh.presenter.interfaces;

public interface IArticleDetailPresenter {

    public void collectArticleToServer(int articleId);

    public void collectArticleSucceed();

    public void collectArticleFailed();
}
