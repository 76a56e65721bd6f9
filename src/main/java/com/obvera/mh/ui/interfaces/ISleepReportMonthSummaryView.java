package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.MonthSummaryResult;

/**
 * Declares the same showGetSummery pair as ISleepReportMonthView, on its own.
 */
public interface ISleepReportMonthSummaryView {

    void showGetSummerySucceed(MonthSummaryResult summaryResult);
    void showGetSummeryFailed(String errorMessage);
}
