/*
 * Callbacks delivering an ArticleListResult on success, or a message string on failure.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.ArticleListResult;

public interface IGetArticleListView {

    void showGetArticleListSucceed(ArticleListResult listResult);

    void showGetArticleListFailed(String message);
}
