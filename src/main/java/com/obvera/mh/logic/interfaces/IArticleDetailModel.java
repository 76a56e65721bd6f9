/*
 * Declares collecting an article identified by its integer id.
 */
package com.obvera.mh.logic.interfaces;

public interface IArticleDetailModel
{
    void collectArticle(int articleId);
}
