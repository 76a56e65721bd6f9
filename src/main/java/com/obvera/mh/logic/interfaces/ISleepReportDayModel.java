/*
 * Declares the requests behind a day sleep report; each takes a chart type and a user id, and the
 * text request also takes detail content.
 */
package com.obvera.mh.logic.interfaces;

public interface ISleepReportDayModel
{
    void getSummary(int chartType, String userId);
    void getBodySignHeart(int chartType, String userId);
    void getBodySignBreath(int chartType, String userId);
    void getChunyuText(int chartType, String detailContent, String userId);
    void getBodySignMove(int chartType, String userId);
    void getSleepCycle(int chartType, String userId);
    void getSnoreCycle(int chartType, String userId);
    void getRadarMap(int chartType, String userId);
}
