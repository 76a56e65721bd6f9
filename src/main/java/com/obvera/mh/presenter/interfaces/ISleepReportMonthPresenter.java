/*
 * Month-report contract of seven request and result triples. Each request takes rsrc then uid with
 * no date, whereas the week presenter adds sdate. Summary, heart and breath successes use
 * month-specific result types. Sleep cycle, duration, snore cycle and body move reuse types that
 * the week presenter also takes. Every failure reports a String.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.BodyMoveResult;
import com.obvera.mh.model.MonthBreathResult;
import com.obvera.mh.model.MonthHeartResult;
import com.obvera.mh.model.MonthSummaryResult;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;

public interface ISleepReportMonthPresenter {

    //SleepCycleResult  sleepCycleResult睡眠周期
    public void getSleepCycleToServer(int rsrc, String uid);

    public void getSleepCycleSucceed(SleepCycleResult sleepCycleResult);

    public void getSleepCycleFailed(String msg);

    //summary
    public void getSummaryToServer(int rsrc, String uid);

    /**
     * Summary success is typed MonthSummaryResult, while the day presenter uses DaySummaryResult
     * and the week presenter WeekSummaryResult, so the three cannot be swapped.
     */
    public void getSummarySucceed(MonthSummaryResult monthSummaryResult);

    public void getSummaryFailed(String msg);

    //SleepDurationResult睡眠时长
    public void getSleepDurationToServer(int rsrc, String uid);

    public void getSleepDurationSucceed(SleepDurationResult sleepDurationResult);

    public void getSleepDurationFailed(String msg);

    //SnoreCycleResult睡眠打鼾周期
    public void getSnoreCycleToServer(int rsrc, String uid);

    public void getSnoreCycleSucceed(SnoreCycleResult snoreCycleResult);

    public void getSnoreCycleFailed(String msg);

    //MonthHeartResult
    public void getHeartRateToServer(int rsrc, String uid);

    public void getHeartRateSucceed(MonthHeartResult monthHeartResult);

    public void getHeartRateFailed(String msg);

    //BreathResult
    public void getBreathRateToServer(int rsrc, String uid);

    public void getBreathRateSucceed(MonthBreathResult monthBreathResult);

    public void getBreathRateFailed(String msg);

    //BodyMoveResult
    public void getBodyMoveToServer(int rsrc, String uid);

    public void getBodyMoveSucceed(BodyMoveResult bodyMoveResult);

    public void getBodyMoveFailed(String msg);


}
