/*
 * Upload callbacks: an int progress update, success carrying a needGenerateReport flag, failure,
 * and a generate report view.
 */
package com.obvera.mh.ui.interfaces;

public interface IUploadReportView {

    void showUploadProgressView(int progress);
    void showUploadSucceed(boolean needGenerateReport);
    void showUploadFailed();
    void showGenerateReportView();
}
