/*
 * Declares a request to un-collect an article by id, with success and failure callbacks.
 */
package com.obvera.mh.presenter.interfaces;

public interface IUncollectPresenter {
    void uncollectArticleToServer(int articleId);

    void uncollectArticleSucceed();

    void uncollectArticleFailed();
}
