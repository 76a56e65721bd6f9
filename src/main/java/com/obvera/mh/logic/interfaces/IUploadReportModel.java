/*
 * Declares report upload, its cancellation, and a sync-time update for a user.
 */
package com.obvera.mh.logic.interfaces;

public interface IUploadReportModel
{
    void uploadReport(String data);

    void cancelUpload();

    void updateSyncTime(String userId);
}
