/*
 * Callbacks for the day sleep report as eight independent success and failure pairs, one for each
 * report section. Each success passes that section's own result type, so an implementation can
 * show sections as their outcomes arrive, in any order.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;
import com.obvera.mh.model.BodySignMoveResult;
import com.obvera.mh.model.ChunyuTextResult;
import com.obvera.mh.model.DaySleepCycleResult;
import com.obvera.mh.model.DaySnoreCycleResult;
import com.obvera.mh.model.DaySummaryResult;
import com.obvera.mh.model.RadarResult;

public interface ISleepReportDayView {

    void showGetSummarySucceed(DaySummaryResult summaryResult);

    void showGetSummaryFailed(String errorMsg);

    void showGetRadarMapSucceed(RadarResult radarResult);
    void showGetRadarMapFailed(String errorMsg);

    void showGetBodySignHeartSucceed(BodySignHeartResult heartResult);

    void showGetBodySignHeartFailed(String errorMsg);

    void showGetBodySignBreathSucceed(BodySignBreathResult breathResult);

    void showGetBodySignBreathFailed(String errorMsg);

    /**
     * Uses the day-specific DaySleepCycleResult, and below it DaySnoreCycleResult, where the week
     * and month views share SleepCycleResult and SnoreCycleResult.
     */
    void showGetSleepCycleSucceed(DaySleepCycleResult sleepCycleResult);
    void showGetSleepCycleFailed(String errorMsg);

    void showGetSnoreCycleSucceed(DaySnoreCycleResult snoreCycleResult);

    void showGetSnoreCycleFailed(String errorMsg);

    void showGetBodySignMoveSucceed(BodySignMoveResult bodySignMoveResult);
    void showGetBodySignMoveFailed(String errorMsg);
    
    /**
     * The only failure callback in this interface that takes no error message.
     */
    void showGetChunyuTextSucceed(ChunyuTextResult chunyuTextResult);
    void showGetChunyuTextFailed();
}
