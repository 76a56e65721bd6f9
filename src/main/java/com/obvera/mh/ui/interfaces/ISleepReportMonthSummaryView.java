package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.MonthSummaryResult;

/**
 * Declares the same showGetMonthSummary pair as ISleepReportMonthView, on its own.
 */
public interface ISleepReportMonthSummaryView {

    void showGetMonthSummarySucceed(MonthSummaryResult summaryResult);
    void showGetMonthSummaryFailed(String errorMessage);
}
