/*
 * Declares removing a collected article identified by its integer id.
 */
package com.obvera.mh.logic.interfaces;

public interface IUncollectModel
{
    void uncollectArticle(int articleId);
}
