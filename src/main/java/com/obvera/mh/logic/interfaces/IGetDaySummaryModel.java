/*
 * Declares fetching a day summary from an int and an anchor date.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetDaySummaryModel
{
    void getSummary(int anchorAm, String anchorDate);
}
