/*
 * Week-report contract of seven request and result triples. Each request takes rsrc, uid and an
 * sdate string, in that order. Sleep cycle, duration, snore cycle and body move successes reuse
 * the month presenter's result types, while summary, heart and breath use Week-prefixed types.
 * Every failure reports a String message.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.BodyMoveResult;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;
import com.obvera.mh.model.WeekBreathResult;
import com.obvera.mh.model.WeekHeartResult;
import com.obvera.mh.model.WeekSummaryResult;

public interface ISleepReportWeekPresenter {

    //获得周报告页面上的周睡眠周期
    public void getSleepCycleToServer(int rsrc, String uid, String sdate);

    /**
     * SleepCycleResult is the same type the month presenter receives, so a result object alone
     * does not show which period it covers.
     */
    public void getSleepCycleSucceed(SleepCycleResult sleepCycleResult);

    public void getSleepCycleFailed(String msg);

    //获得周报告summary
    public void getSummaryToServer(int rsrc, String uid, String sdate);

    /**
     * The parameter is named summaryResult, but its type is WeekSummaryResult, which is distinct
     * from MonthSummaryResult.
     */
    public void getSummarySucceed(WeekSummaryResult summaryResult);

    public void getSummaryFailed(String msg);

    //获得周报告页面上的周睡眠时长
    public void getSleepDurationToServer(int rsrc, String uid, String sdate);

    public void getSleepDurationSucceed(SleepDurationResult sleepDurationResult);

    public void getSleepDurationFailed(String msg);

    //周报告中打鼾周期
    public void getSnoreCycleToServer(int rsrc, String uid, String sdate);

    public void getSnoreCycleSucceed(SnoreCycleResult snoreCycleResult);

    public void getSnoreCycleFailed(String msg);

    //周报告中心率
    public void getHeartRateToServer(int rsrc, String uid, String sdate);

    public void getHeartRateSucceed(WeekHeartResult weekHeartResult);

    public void getHeartRateFailed(String msg);

    //周报告中呼吸率
    public void getBreathRateToServer(int rsrc, String uid, String sdate);

    public void getBreathRateSucceed(WeekBreathResult weekBreathResult);

    public void getBreathRateFailed(String msg);

    //周报告中心体动 bodyMoveResult
    public void getBodyMoveToServer(int rsrc, String uid, String sdate);

    /**
     * This takes the same BodyMoveResult type as the month presenter's getBodyMoveSucceed.
     */
    public void getBodyMoveSucceed(BodyMoveResult bodyMoveResult);

    public void getBodyMoveFailed(String msg);

}
