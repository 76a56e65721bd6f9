/*
 * Serves two kinds of monthly sleep report screen from one model: a full view that shows seven
 * results (summary, sleep duration, sleep cycle, snore cycle, heart rate, breath rate, body
 * movement) and a summary-only view. The constructor chosen fixes mPresenterType, and only the
 * matching view field is assigned; the other stays null. Each result callback switches on that
 * type, so the summary view receives only summary results and every other result is dropped in
 * SUMMARY mode. Requests pass month and user id to the model unchanged.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.SleepReportMonthModel;
import com.obvera.mh.logic.interfaces.ISleepReportMonthModel;
import com.obvera.mh.model.BodyMoveResult;
import com.obvera.mh.model.MonthBreathResult;
import com.obvera.mh.model.MonthHeartResult;
import com.obvera.mh.model.MonthSummaryResult;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;
import com.obvera.mh.presenter.interfaces.ISleepReportMonthPresenter;
import com.obvera.mh.ui.interfaces.ISleepReportMonthSummaryView;
import com.obvera.mh.ui.interfaces.ISleepReportMonthView;

public class SleepReportMonthPresenter implements ISleepReportMonthPresenter {

    /**
     * Records which view this presenter was built with; callbacks use it to pick the non-null view
     * field.
     */
    public enum PresenterType{
        COMPLETE,
        SUMMARY
    }


    /**
     * Set only by the COMPLETE constructor. It is null when mPresenterType is SUMMARY, and the
     * switches below rely on that to avoid dereferencing it.
     */
    private ISleepReportMonthView mSleepReportMonthView;
    /**
     * Set only by the SUMMARY constructor; null in COMPLETE mode.
     */
    private ISleepReportMonthSummaryView mSleepReportMonthSummaryView;
    private ISleepReportMonthModel mSleepReportMonthModel;
    /**
     * Assigned only in the constructors, so one presenter instance keeps reporting to the same
     * view.
     */
    private PresenterType mPresenterType;

    public SleepReportMonthPresenter(ISleepReportMonthView sleepReportMonthView) {
        mSleepReportMonthView = sleepReportMonthView;
        // Each constructor builds its own model with this presenter as the callback target. Both
        // create the same model type, so the request methods behave alike in either mode.
        mSleepReportMonthModel = new SleepReportMonthModel(this);

        mPresenterType = PresenterType.COMPLETE;
    }

    public SleepReportMonthPresenter(ISleepReportMonthSummaryView sleepReportMonthSummaryView) {
        mSleepReportMonthSummaryView = sleepReportMonthSummaryView;
        mSleepReportMonthModel = new SleepReportMonthModel(this);

        mPresenterType = PresenterType.SUMMARY;
    }

    @Override
    public void getSummaryToServer(int month, String userId) {
        mSleepReportMonthModel.getSummary(month,userId);
    }

    @Override
    public void getSummarySucceed(MonthSummaryResult summaryResult) {
        // The summary result is the one callback both view types handle: COMPLETE routes it to the
        // full view, and SUMMARY to the summary view.
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetMonthSummarySucceed(summaryResult);break;
            case SUMMARY:mSleepReportMonthSummaryView.showGetMonthSummarySucceed(summaryResult);break;
            // Not reached with the two current constants; a new PresenterType value would land
            // here and show nothing.
            default:break;
        }

    }

    @Override
    public void getSummaryFailed(String context) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetMonthSummaryFailed(context);break;
            case SUMMARY:mSleepReportMonthSummaryView.showGetMonthSummaryFailed(context);break;
            default:break;
        }
    }

    @Override
    public void getSleepDurationToServer(int month, String userId) {
        // Requests still reach the model in either mode; in SUMMARY mode the callbacks then ignore
        // the reply to this and the other non-summary requests.
        mSleepReportMonthModel.getSleepDuration(month,userId);
    }

    @Override
    public void getSleepDurationSucceed(SleepDurationResult sleepDurationResult) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetSleepDurationSucceed(sleepDurationResult);break;
            // SUMMARY falls through to default, so in summary mode a sleep duration result is
            // received and discarded without touching the null full view. The same pattern repeats
            // in every result callback below.
            case SUMMARY:
            default:break;
        }


    }

    @Override
    public void getSleepDurationFailed(String context) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetSleepDurationFailed(context);break;
            case SUMMARY:
            default:break;
        }

    }

    @Override
    public void getSleepCycleToServer(int month, String userId) {
        mSleepReportMonthModel.getSleepCycle(month,userId);
    }

    @Override
    public void getSleepCycleSucceed(SleepCycleResult sleepCycleResult) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetSleepCycleSucceed(sleepCycleResult);break;
            case SUMMARY:
            default:break;
        }

    }

    @Override
    public void getSleepCycleFailed(String context) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetSleepCycleFailed(context);break;
            case SUMMARY:
            default:break;
        }
    }

    @Override
    public void getSnoreCycleToServer(int month, String userId) {
        mSleepReportMonthModel.getSnoreCycle(month,userId);
    }

    @Override
    public void getSnoreCycleSucceed(SnoreCycleResult snoreCycleResult) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetSnoreCycleSucceed(snoreCycleResult);break;
            case SUMMARY:
            default:break;
        }
    }

    @Override
    public void getSnoreCycleFailed(String context) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetSnoreCycleFailed(context);break;
            case SUMMARY:
            default:break;
        }
    }

    @Override
    public void getHeartRateToServer(int month, String userId) {
        mSleepReportMonthModel.getHeartRate(month,userId);
    }

    @Override
    public void getHeartRateSucceed(MonthHeartResult heartResult) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetHeartRateSucceed(heartResult);break;
            case SUMMARY:
            default:break;
        }
    }

    @Override
    public void getHeartRateFailed(String context) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetHeartRateFailed(context);break;
            case SUMMARY:
            default:break;
        }
    }

    @Override
    public void getBreathRateToServer(int month, String userId) {
        mSleepReportMonthModel.getBreathRate(month,userId);
    }

    @Override
    public void getBreathRateSucceed(MonthBreathResult breathResult) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetBreathRateSucceed(breathResult);break;
            case SUMMARY:
            default:break;
        }
    }

    @Override
    public void getBreathRateFailed(String context) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetBreathRateFailed(context);break;
            case SUMMARY:
            default:break;
        }
    }

    @Override
    public void getBodyMoveToServer(int month, String userId) {
        mSleepReportMonthModel.getBodyMove(month,userId);
    }

    @Override
    public void getBodyMoveSucceed(BodyMoveResult bodyMoveResult) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetBodyMoveSucceed(bodyMoveResult);break;
            case SUMMARY:
            default:break;
        }
    }

    @Override
    public void getBodyMoveFailed(String context) {
        switch (mPresenterType){
            case COMPLETE:mSleepReportMonthView.showGetBodyMoveFailed(context);break;
            case SUMMARY:
            default:break;
        }
    }
}
