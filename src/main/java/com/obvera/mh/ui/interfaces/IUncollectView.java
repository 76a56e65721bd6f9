/*
 * Callbacks for the outcome of uncollecting an article, with no payload.
 */
package com.obvera.mh.ui.interfaces;

public interface IUncollectView {


    void showUncollectArticleSucceed();

    void showUncollectArticleFailed();
}
