/*
 * Declares the requests behind a month sleep report, each keyed only by a chart type and a user
 * id.
 */
package com.obvera.mh.logic.interfaces;

public interface ISleepReportMonthModel
{
    void getSummary(int chartType,String userId);
    void getBodyMove(int chartType, String userId);
    void getSleepDuration(int chartType, String userId);
    void getHeartRate(int chartType, String userId);
    void getBreathRate(int chartType, String userId);
    void getSleepCycle(int chartType, String userId);
    void getSnoreCycle(int chartType, String userId);
}
