/*
 * Declares fetching articles from the current list size and search keywords.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetArticleListModel
{
    void getArticleList(int currentListSize, String searchKeywords);
}
