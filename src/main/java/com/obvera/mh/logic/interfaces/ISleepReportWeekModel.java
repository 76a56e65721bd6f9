/*
 * Declares the requests behind a week sleep report; unlike the month contract, every call also
 * takes an anchor date between the chart type and the user id.
 */
package com.obvera.mh.logic.interfaces;

public interface ISleepReportWeekModel
{
    void getSummary(int chartType, String anchorDate, String userId);

    void getBodyMove(int chartType, String anchorDate, String userId);

    void getSleepDuration(int chartType, String anchorDate, String userId);

    void getHeartRate(int chartType, String anchorDate, String userId);

    void getBreathRate(int chartType, String anchorDate, String userId);

    void getSleepCycle(int chartType, String anchorDate, String userId);

    void getSnoreCycle(int chartType, String anchorDate, String userId);
}
