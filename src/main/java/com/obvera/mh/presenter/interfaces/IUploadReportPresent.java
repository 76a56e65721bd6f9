/*
 * Declares the report upload flow: sync time update, report generation, file upload with progress,
 * a completion flag, failure and cancellation.
 */
package com.obvera.mh.presenter.interfaces;

public interface IUploadReportPresent {
    void updateSyncTime(String time);


    void generateReport();

    void uploadReport(String filePath);

    void uploadSucceed(boolean isMilyMHFile);

    void uploadProgress(int progress);

    void uploadFailed();

    void cancelUpload();
}
