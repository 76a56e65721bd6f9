/*
 * Requests a DaySummaryResult for sdate and rsrc; failure reports a message string.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.DaySummaryResult;

public interface IGetDaySummaryPresenter {
    public void getDaySummary(String sdate, int rsrc);

    public void getDaySummarySucceed(DaySummaryResult daySummaryResult);

    public void getDaySummaryFailed(String msg);
}
