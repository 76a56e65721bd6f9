/*
 * Callbacks for the week sleep report as seven independent success and failure pairs, each failure
 * passing an error message. Summary, heart and breath take week-specific result types, while the
 * rest share result types with the month view.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.BodyMoveResult;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;
import com.obvera.mh.model.WeekBreathResult;
import com.obvera.mh.model.WeekHeartResult;
import com.obvera.mh.model.WeekSummaryResult;

public interface ISleepReportWeekView {


    /**
     * These names match ISleepReportDayView's summary pair but take WeekSummaryResult, so a class
     * implementing both gets overloads rather than one shared method.
     */
    void showGetSummarySucceed(WeekSummaryResult summaryResult);
    void showGetSummaryFailed(String errorMessage);

    void showGetHeartRateSucceed(WeekHeartResult heartResult);

    void showGetHeartRateFailed(String errorMessage);

    void showGetBreathRateSucceed(WeekBreathResult breathResult);

    void showGetBreathRateFailed(String errorMessage);

    void showGetSleepCycleSucceed(SleepCycleResult sleepCycleResult);

    void showGetSleepCycleFailed(String errorMessage);

    void showGetSnoreCycleSucceed(SnoreCycleResult snoreCycleResult);
    void showGetSnoreCycleFailed(String errorMsg);

    void showGetSleepDurationSucceed(SleepDurationResult sleepDurationResult);

    void showGetSleepDurationFailed(String errorMsg);

    void showGetBodyMoveSucceed(BodyMoveResult bodyMoveResult);
    /**
     * The failure partner of showGetBodyMoveSucceed is named showGetBodyMoveRateFailed, so
     * implementations must override both names exactly as written.
     */
    void showGetBodyMoveRateFailed(String errorMsg);
}
