/*
 * Declares fetching a sub-user's score for a given anchor date.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetSubUserScoreModel
{
    void getSubUserScore(String userId, String anchorDate);
}
