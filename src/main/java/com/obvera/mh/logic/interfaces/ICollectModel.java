/*
 * Declares fetching collected articles, given the current list size.
 */
package com.obvera.mh.logic.interfaces;

public interface ICollectModel
{
    void getCollectArticleList(int currentListSize);
}
