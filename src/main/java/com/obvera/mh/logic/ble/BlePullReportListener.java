/*
 * Report pull callbacks: pull percent, success with page count, failure, no data, handling
 * progress.
 */
package com.obvera.mh.logic.ble;

public interface BlePullReportListener {
    void onPullReportProgressUpdate(int percent);

    void onPullReportSucceed(int pageCount);

    void onPullReportFailed();

    void onPullReportNoData();

    void onHandleDataProgressUpdate(int progress);
}
