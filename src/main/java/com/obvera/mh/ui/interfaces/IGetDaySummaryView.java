/*
 * Callbacks delivering a day summary as a DaySummaryResult, or an error message on failure.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.DaySummaryResult;

public interface IGetDaySummaryView {


    void showGetSummarySucceed(DaySummaryResult summaryResult);

    void showGetSummaryFailed(String errorMessage);
}
