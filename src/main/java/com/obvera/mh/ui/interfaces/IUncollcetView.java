package com.obvera.mh.ui.interfaces;

/**
 * Outcome of uncollecting an article; neither callback carries data.
 */
public interface IUncollcetView {


    void showUncollectArticleSucceed();

    void showUncollectArticleFailed();
}
