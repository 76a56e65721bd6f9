/*
 * Callbacks reporting whether collecting an article succeeded or failed, with no detail either
 * way.
 */
package com.obvera.mh.ui.interfaces;

public interface IArticleDetailView {
    void showCollectArticleSucceed();

    void showCollectArticleFailed();
}
