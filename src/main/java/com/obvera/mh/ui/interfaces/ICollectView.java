/*
 * Callbacks delivering the collected article list as an ArticleListResult on success, and nothing
 * on failure.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.ArticleListResult;

public interface ICollectView {


    void showGetCollectArticleListSucceed(ArticleListResult listResult);

    void showGetCollectArticleListFailed();
}
