/*
 * Relays report uploading between an IUploadReportView and an UploadReportModel created in the
 * constructor. Three methods pass a user id or a cancel request down to the model. The other four
 * turn model events into show calls on the view, carrying the progress value or the
 * isHandlerFinish flag as received. Beyond the two references the presenter holds no state.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.UploadReportModel;
import com.obvera.mh.logic.interfaces.IUploadReportModel;
import com.obvera.mh.presenter.interfaces.IUploadReportPresent;
import com.obvera.mh.ui.interfaces.IUploadReportView;

public class UploadReportPresent implements IUploadReportPresent{
    private IUploadReportView mUploadReportView;
    private IUploadReportModel mUploadReportModel;

    public UploadReportPresent(IUploadReportView view) {
        mUploadReportView = view;
        // Passing this lets the model call the progress, generate, succeed and failed methods back
        // on this presenter.
        mUploadReportModel = new UploadReportModel(this);
    }

    @Override
    public void uploadReport(String userId) {
        mUploadReportModel.uploadReport(userId);
    }

    @Override
    public void cancelUpload() {
        mUploadReportModel.cancelUpload();
    }

    @Override
    public void updateSyncTime(String userId) {
        mUploadReportModel.updateSyncTime(userId);
    }

    @Override
    public void uploadProgress(int progress) {
        // progress is forwarded without a range check.
        mUploadReportView.showUploadProgressView(progress);
    }

    @Override
    public void generateReport() {
        mUploadReportView.showGenerateReportView();
    }

    @Override
    public void uploadSucceed(boolean isHandlerFinish) {
        // isHandlerFinish is handed on as received; this presenter does not branch on it.
        mUploadReportView.showUploadSucceed(isHandlerFinish);

    }

    @Override
    public void uploadFailed() {
        mUploadReportView.showUploadFailed();
    }

}
