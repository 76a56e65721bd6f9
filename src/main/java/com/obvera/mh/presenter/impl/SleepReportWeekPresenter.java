/*
 * Drives a weekly sleep report screen by passing seven requests (summary, sleep duration, sleep
 * cycle, snore cycle, heart rate, breath rate, body movement) to one model, and returning each
 * result or error message to one view. The model is given this presenter as its callback, so every
 * ToServer call is answered through the paired Succeed or Failed method. Every request takes the
 * same start, end and user id triple and hands it to the model in that order; no value is checked
 * or changed here.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.SleepReportWeekModel;
import com.obvera.mh.logic.interfaces.ISleepReportWeekModel;
import com.obvera.mh.model.BodyMoveResult;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;
import com.obvera.mh.model.WeekBreathResult;
import com.obvera.mh.model.WeekHeartResult;
import com.obvera.mh.model.WeekSummaryResult;
import com.obvera.mh.presenter.interfaces.ISleepReportWeekPresenter;
import com.obvera.mh.ui.interfaces.ISleepReportWeekView;

public class SleepReportWeekPresenter implements ISleepReportWeekPresenter {

    private ISleepReportWeekView mSleepReportWeekView;
    /**
     * Created in the constructor with this presenter as listener; the presenter keeps no other
     * state.
     */
    private ISleepReportWeekModel mSleepReportWeekModel;

    public SleepReportWeekPresenter(ISleepReportWeekView sleepReportWeekView) {
        mSleepReportWeekView = sleepReportWeekView;
        mSleepReportWeekModel = new SleepReportWeekModel(this);
    }

    @Override
    public void getSummaryToServer(int start, String end, String userId) {
        // start is an int while end is a String. Both pass through untouched, and this presenter
        // does no conversion or validation of the range.
        mSleepReportWeekModel.getSummary(start,end,userId);
    }

    /**
     * The result object reaches the view as received, with no null check, so a null from the model
     * is passed straight on.
     */
    @Override
    public void getSummarySucceed(WeekSummaryResult weekSummaryResult) {
        mSleepReportWeekView.showGetSummarySucceed(weekSummaryResult);
    }

    @Override
    public void getSummaryFailed(String context) {
        mSleepReportWeekView.showGetSummaryFailed(context);
    }

    @Override
    public void getSleepDurationToServer(int start, String end, String userId) {
        mSleepReportWeekModel.getSleepDuration(start,end,userId);
    }

    /**
     * SleepDurationResult, SleepCycleResult, SnoreCycleResult and BodyMoveResult are the same
     * types the monthly presenter uses; only the summary, heart and breath results have
     * week-specific types.
     */
    @Override
    public void getSleepDurationSucceed(SleepDurationResult sleepDurationResult) {
        mSleepReportWeekView.showGetSleepDurationSucceed(sleepDurationResult);
    }

    @Override
    public void getSleepDurationFailed(String context) {
        mSleepReportWeekView.showGetSleepDurationFailed(context);
    }

    @Override
    public void getSleepCycleToServer(int start, String end, String userId) {
        mSleepReportWeekModel.getSleepCycle(start,end,userId);
    }

    @Override
    public void getSleepCycleSucceed(SleepCycleResult sleepCycleResult) {
        mSleepReportWeekView.showGetSleepCycleSucceed(sleepCycleResult);
    }

    @Override
    public void getSleepCycleFailed(String context) {
        mSleepReportWeekView.showGetSleepCycleFailed(context);
    }

    @Override
    public void getSnoreCycleToServer(int start, String end, String userId) {
        mSleepReportWeekModel.getSnoreCycle(start,end,userId);
    }

    @Override
    public void getSnoreCycleSucceed(SnoreCycleResult snoreCycleResult) {
        mSleepReportWeekView.showGetSnoreCycleSucceed(snoreCycleResult);
    }

    @Override
    public void getSnoreCycleFailed(String context) {
        mSleepReportWeekView.showGetSnoreCycleFailed(context);
    }

    @Override
    public void getHeartRateToServer(int start, String end, String userId) {
        mSleepReportWeekModel.getHeartRate(start,end,userId);
    }

    @Override
    public void getHeartRateSucceed(WeekHeartResult weekHeartResult) {
        mSleepReportWeekView.showGetHeartRateSucceed(weekHeartResult);
    }

    @Override
    public void getHeartRateFailed(String context) {
        mSleepReportWeekView.showGetHeartRateFailed(context);
    }

    @Override
    public void getBreathRateToServer(int start, String end, String userId) {
        mSleepReportWeekModel.getBreathRate(start,end,userId);
    }

    @Override
    public void getBreathRateSucceed(WeekBreathResult weekBreathResult) {
        mSleepReportWeekView.showGetBreathRateSucceed(weekBreathResult);
    }

    @Override
    public void getBreathRateFailed(String context) {
        mSleepReportWeekView.showGetBreathRateFailed(context);
    }

    @Override
    public void getBodyMoveToServer(int start, String end, String userId) {
        mSleepReportWeekModel.getBodyMove(start,end,userId);
    }

    @Override
    public void getBodyMoveSucceed(BodyMoveResult bodyMoveResult) {
        mSleepReportWeekView.showGetBodyMoveSucceed(bodyMoveResult);
    }

    @Override
    public void getBodyMoveFailed(String context) {
        // Failure is shown through showGetBodyMoveRateFailed, while the success path above uses
        // showGetBodyMoveSucceed without Rate.
        mSleepReportWeekView.showGetBodyMoveRateFailed(context);
    }
}
