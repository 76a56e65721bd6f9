/*
 * Drives a daily sleep report screen by relaying eight kinds of data request (Chunyu text,
 * summary, radar map, sleep cycle, heart, breath, movement and snore cycle) to one model, and
 * returning each result or error to one view. The model is built with this presenter as its
 * callback target, so every request made through a ToServer method comes back through the paired
 * Succeed or Failed method. The presenter keeps no state beyond the two references, and each
 * result object is handed to the view as received.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.SleepReportDayModel;
import com.obvera.mh.logic.interfaces.ISleepReportDayModel;
import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;
import com.obvera.mh.model.BodySignMoveResult;
import com.obvera.mh.model.ChunyuTextResult;
import com.obvera.mh.model.DaySleepCycleResult;
import com.obvera.mh.model.DaySnoreCycleResult;
import com.obvera.mh.model.DaySummaryResult;
import com.obvera.mh.model.RadarResult;
import com.obvera.mh.presenter.interfaces.ISleepReportDayPresenter;
import com.obvera.mh.ui.interfaces.ISleepReportDayView;

public class SleepReportDayPresenter implements ISleepReportDayPresenter {

    private ISleepReportDayView mSleepReportDayView;
    private ISleepReportDayModel mSleepReportDayModel;

    public SleepReportDayPresenter(ISleepReportDayView sleepReportDayView) {
        mSleepReportDayView = sleepReportDayView;
        // Passing this ties the model's replies to this presenter; the view field is assigned
        // first so it is in place when they arrive.
        mSleepReportDayModel = new SleepReportDayModel(this);
    }

    @Override
    public void getChunyuTextToServer(int days, String type, String userId) {
        // Unlike the other requests, this one takes a day count and a user id and keeps the
        // caller's argument order.
        mSleepReportDayModel.getChunyuText(days,type,userId);
    }

    @Override
    public void getChunyuTextSucceed(ChunyuTextResult chunyuTextResult) {
        mSleepReportDayView.showGetChunyuTextSucceed(chunyuTextResult);
    }

    /**
     * No reason text is passed on failure here, while every other failure callback in this class
     * forwards a context string.
     */
    @Override
    public void getChunyuTextFailed() {
        mSleepReportDayView.showGetChunyuTextFailed();
    }

    @Override
    public void getDaySummaryToServer(String type, int valueOfType) {
        // Arguments are reversed for the model: the caller gives type then valueOfType, and the
        // model takes valueOfType then type. The same swap is repeated in each ToServer method
        // below. For example, getDaySummaryToServer(t, 3) becomes getSummary(3, t).
        mSleepReportDayModel.getSummary(valueOfType,type);
    }

    @Override
    public void getDaySummarySucceed(DaySummaryResult daySummaryResult) {
        mSleepReportDayView.showGetSummarySucceed(daySummaryResult);
    }

    @Override
    public void getDaySummaryFailed(String context) {
        mSleepReportDayView.showGetSummaryFailed(context);
    }

    @Override
    public void getRadarMapToServer(String type, int valueOfType) {
        mSleepReportDayModel.getRadarMap(valueOfType,type);
    }

    @Override
    public void getRadarMapSucceed(RadarResult radarResult) {
        mSleepReportDayView.showGetRadarMapSucceed(radarResult);
    }

    @Override
    public void getRadarMapFailed(String context) {
        mSleepReportDayView.showGetRadarMapFailed(context);
    }

    @Override
    public void getSleepCycleToServer(String type, int valueOfType) {
        mSleepReportDayModel.getSleepCycle(valueOfType,type);
    }

    @Override
    public void getSleepCycleSucceed(DaySleepCycleResult daySleepCycleResult) {
        mSleepReportDayView.showGetSleepCycleSucceed(daySleepCycleResult);
    }

    @Override
    public void getSleepCycleFailed(String context) {
        mSleepReportDayView.showGetSleepCycleFailed(context);
    }

    @Override
    public void getBodySignHeartToServer(String type, int valueOfType) {
        mSleepReportDayModel.getBodySignHeart(valueOfType,type);
    }

    @Override
    public void getBodySignHeartSucceed(BodySignHeartResult bodySignHeartResult) {
        mSleepReportDayView.showGetBodySignHeartSucceed(bodySignHeartResult);
    }

    @Override
    public void getBodySignHeartFailed(String context) {
        mSleepReportDayView.showGetBodySignHeartFailed(context);
    }

    @Override
    public void getBodySigBreathToServer(String type, int valueOfType) {
        // Reaches the model's getBodySignBreath; the reply comes back through
        // getBodySignBreathSucceed or getBodySignBreathFailed.
        mSleepReportDayModel.getBodySignBreath(valueOfType,type);
    }

    @Override
    public void getBodySignBreathSucceed(BodySignBreathResult bodySignBreathResult) {
        mSleepReportDayView.showGetBodySignBreathSucceed(bodySignBreathResult);
    }

    @Override
    public void getBodySignBreathFailed(String context) {
        mSleepReportDayView.showGetBodySignBreathFailed(context);
    }

    @Override
    public void getBodySigMoveToServer(String type, int valueOfType) {
        mSleepReportDayModel.getBodySignMove(valueOfType,type);
    }

    @Override
    public void getBodySignMoveSucceed(BodySignMoveResult bodySignMoveResult) {
        mSleepReportDayView.showGetBodySignMoveSucceed(bodySignMoveResult);
    }

    @Override
    public void getBodySignMoveFailed(String context) {
        mSleepReportDayView.showGetBodySignMoveFailed(context);
    }

    @Override
    public void getSnoreCycleToServer(String type, int valueOfType) {
        mSleepReportDayModel.getSnoreCycle(valueOfType,type);
    }

    @Override
    public void getSnoreCycleSucceed(DaySnoreCycleResult daySnoreCycleResult) {
        mSleepReportDayView.showGetSnoreCycleSucceed(daySnoreCycleResult);
    }

    @Override
    public void getSnoreCycleFailed(String context) {
        mSleepReportDayView.showGetSnoreCycleFailed(context);
    }
}
