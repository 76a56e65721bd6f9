/*
 * Callbacks for the month sleep report as seven independent success and failure pairs, each
 * failure passing an error message. Summary, heart and breath use month-specific result types,
 * while the cycle, duration and movement pairs take the same types as ISleepReportWeekView.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.BodyMoveResult;
import com.obvera.mh.model.MonthBreathResult;
import com.obvera.mh.model.MonthHeartResult;
import com.obvera.mh.model.MonthSummaryResult;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;

public interface ISleepReportMonthView {

    /**
     * Same signature as in ISleepReportMonthSummaryView, so one class implementing both satisfies
     * them with a single pair of methods.
     */
    void showGetMonthSummarySucceed(MonthSummaryResult summaryResult);

    void showGetMonthSummaryFailed(String errorMsg);

    void showGetHeartRateSucceed(MonthHeartResult heartResult);

    void showGetHeartRateFailed(String errorMsg);

    void showGetBreathRateSucceed(MonthBreathResult breathResult);

    void showGetBreathRateFailed(String errorMsg);

    void showGetSleepCycleSucceed(SleepCycleResult sleepCycleResult);

    void showGetSleepCycleFailed(String errorMsg);

    void showGetSnoreCycleSucceed(SnoreCycleResult snoreCycleResult);

    void showGetSnoreCycleFailed(String errorMsg);

    void showGetSleepDurationSucceed(SleepDurationResult sleepDurationResult);

    void showGetSleepDurationFailed(String errorMsg);

    void showGetBodyMoveSucceed(BodyMoveResult bodyMoveResult);

    void showGetBodyMoveFailed(String errorMsg);
}
