/*
 * Uploads a user's pending report files one at a time and waits for the server to process each one
 * before moving on. For the file at mUploadFileIndex the chain runs: fetch an upload token, put
 * the file through the upload manager, ask the server to handle the returned job id, then poll the
 * job status through a delayed Handler message until it finishes or the poll limit is passed. A
 * finished job advances the index and restarts the chain. After the last file the presenter gets
 * uploadSucceed(true) and the rows are deleted from the database. Each step of the chain first
 * checks mIsCancel, and the current Retrofit subscription is kept so cancelUpload can stop it.
 */
package com.obvera.mh.logic.impl;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.blankj.ALog;
import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.db.DbUtil;
import com.obvera.mh.logic.interfaces.IUploadReportModel;
import com.obvera.mh.model.CheckHandlerReportStatusResult;
import com.obvera.mh.model.ReportFileTable;
import com.obvera.mh.model.StatusResult;
import com.obvera.mh.model.UploadFileTokenResult;
import com.obvera.mh.presenter.interfaces.IUploadReportPresent;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Retrofit;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadReportModel extends BaseHttpRequestModel implements IUploadReportModel {

    /**
     * Message code for the status poll; MHandler acts on this code and no other.
     */
    private static final int WHAT_CHECK_HANDLER_REPORT_STATUS = 0x01;
    /**
     * Poll limit: the not-finished counter may reach 10 and still retry, so the 11th unfinished
     * answer fails the upload.
     */
    private static final int CHECK_MAX_COUNT = 10;
    /**
     * Milliseconds between polls; with the limit above, the last check runs about 33 seconds after
     * the handle request succeeds, plus network time.
     */
    private static final int DELAY_TIME = 3000;

    private StatusResult mStatusResult;
    /**
     * Set by onNext of the token request and read later by uploadFile and by the completion
     * handler, which takes the job id from it.
     */
    private UploadFileTokenResult mUploadFileTokenResult;
    private CheckHandlerReportStatusResult mHandlerReportStatusResult;

    private UploadManager mUploadManager;
    private IUploadReportPresent mUploadReportPresent;
    private MHandler mHandler;
    private List<ReportFileTable> mReportFileTableList;
    private String mJobId;
    /**
     * Position in mReportFileTableList of the file now in the chain; it moves only when a job
     * reports finished.
     */
    private int mUploadFileIndex;
    private int mCheckHandlerReportCount;
    private boolean mIsCancel;
    /**
     * Holds only the latest Retrofit request, since each send overwrites it; the file upload
     * itself is not a subscription.
     */
    private Subscription mSubscription;
    private String mUserId;

    public UploadReportModel(IUploadReportPresent uploadReportPresent){
        mUploadReportPresent = uploadReportPresent;
        // When the system property is set, the upload manager uses a fixed zone built from that
        // single host; otherwise it uses the library's default configuration.
        mUploadManager = System.getProperty("obvera.qiniu.host") == null ? new UploadManager() : new UploadManager(
                new com.qiniu.android.storage.Configuration.Builder().zone(new com.qiniu.android.common.FixedZone(
                        new String[]{System.getProperty("obvera.qiniu.host")})).build());
        // A Handler built with no looper binds to the looper of the thread that constructs the
        // model, and poll messages run there.
        mHandler = new MHandler();
    }

    /**
     * Empty, so a token refresh started from any observer here resumes no step.
     */
    @Override
    protected void onGetTokenSucceed() {

    }

    @Override
    protected void onGetTokenFailed() {
    }

    @Override
    public void uploadReport(String userId) {
        // Resets all per-run state so that a run after a cancel or a failure starts at the first
        // pending file with a fresh poll counter.
        mIsCancel = false;
        mUploadFileIndex = 0;
        mCheckHandlerReportCount = 0;
        mReportFileTableList = DbUtil.queryNoUploadReportFile(userId);
        if (mReportFileTableList == null || mReportFileTableList.isEmpty()) {
            // No pending files counts as success, with nothing sent.
            mUploadReportPresent.uploadSucceed(true);
            return;
        }
        getUploadFileTokenForRetrofit();
    }

    @Override
    public void cancelUpload() {
        // The flag is what stops the chain. A pending poll message is removed. An in-flight file
        // upload still fires, but each next step checks mIsCancel and returns.
        mIsCancel = true;
        mHandler.removeMessages(WHAT_CHECK_HANDLER_REPORT_STATUS);
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void updateSyncTime(String userId) {
        mUserId = userId;
        updateSyncTimeForRetrofit();
    }

    private void getUploadFileTokenForRetrofit() {
        if (!mIsCancel){
            Retrofit retrofit = AppClient.retrofit();
            ServiceStore store = retrofit.create(ServiceStore.class);
            mSubscription = store.getUploadFileToken(MUtil.getUserAgent(), MUtil.getSession(),
                    MGlobal.instance().getToken(), "2")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mGetUploadFileTokenObserver);
        }
    }

    private void handlerClassicDataFileForRetrofit(){
        if (!mIsCancel) {
            Retrofit retrofit = AppClient.retrofit();
            ServiceStore store = retrofit.create(ServiceStore.class);
            mSubscription = store.handlerClassicDataFile(MUtil.getUserAgent(),
                    MUtil.getSession(), MGlobal.instance().getToken(), mJobId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mHandlerClassicDataFileObserver);
        }
    }

    private void checkHandlerClassicDataFileForRetrofit(){
        if (!mIsCancel){
            Retrofit retrofit = AppClient.retrofit();
            ServiceStore store = retrofit.create(ServiceStore.class);
            mSubscription = store.checkHandleClassicDataFileStatus(MUtil.getUserAgent(), MUtil.getSession(),
                    MGlobal.instance().getToken(), mJobId)
                    .subscribeOn(Schedulers .io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mCheckHandlerClassicDataFileObserver);
        }
    }

    /**
     * Sent without a cancel check and outside the file chain; its outcome is only logged.
     */
    private void updateSyncTimeForRetrofit(){
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore store = retrofit.create(ServiceStore.class);
        mSubscription = store.updateSyncTime(MUtil.getUserAgent(),
                MUtil.getSession(), MGlobal.instance().getToken(),
                mUserId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mUpdateSyncTimeObserver);
    }

    private void uploadFile(){
        if (!mIsCancel) {
            UploadFileTokenResult.Data data = mUploadFileTokenResult.data;
            // Only the progress handler is set; there are no extra parameters, no mime type and no
            // CRC check.
            UploadOptions options = new UploadOptions(null, null, false, mUpProgressHandler, null);
            // The local file name comes from the table row, and the remote key and token come from
            // the token response, so a new token is fetched for every file.
            mUploadManager.put(mReportFileTableList.get(mUploadFileIndex).getFileName(),
                    data.filename, data.token, mUpCompletionHandler, options);
            ALog.i("upload file index- " + mUploadFileIndex);
        }
    }

    private Observer mGetUploadFileTokenObserver = new Observer<UploadFileTokenResult>() {
        @Override
        public void onCompleted() {
            if (mUploadFileTokenResult == null){
                mUploadReportPresent.uploadFailed();
            }else {
                if (mUploadFileTokenResult.error.isEmpty()) {
                    uploadFile();
                    ALog.i("get upload token success index- " + mUploadFileIndex);
                }else{
                    // A token_expired error also calls getToken, and the upload is still reported
                    // failed in the same pass.
                    if(mUploadFileTokenResult.error.equals("token_expired")){
                        getToken();
                    }
                    mUploadReportPresent.uploadFailed();
                    ALog.i("get upload token fail index- " + mUploadFileIndex);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mUploadReportPresent.uploadFailed();
        }

        @Override
        public void onNext(UploadFileTokenResult result) {
            mUploadFileTokenResult = result;
        }
    };

    private Observer mHandlerClassicDataFileObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            if (mStatusResult == null){
                mUploadReportPresent.uploadFailed();
            }else {
                if (mStatusResult.error.isEmpty()){
                    // poll the server until the uploaded file has been processed
                    mCheckHandlerReportCount = 0;
                    // Drops any poll still queued from an earlier step so that only one poll timer
                    // is pending.
                    mHandler.removeMessages(WHAT_CHECK_HANDLER_REPORT_STATUS);
                    mHandler.sendEmptyMessageDelayed(WHAT_CHECK_HANDLER_REPORT_STATUS, DELAY_TIME);
                    // The presenter is told when processing starts, before the first poll result
                    // arrives.
                    mUploadReportPresent.generateReport();
                    ALog.i("handler classic data file success fileIndex- " + mUploadFileIndex);
                }else{
                    if(mStatusResult.error.equals("token_expired")){
                        getToken();
                    }
                    mUploadReportPresent.uploadFailed();
                    ALog.i("handler classic data file fail fileIndex- " + mUploadFileIndex);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mUploadReportPresent.uploadFailed();
        }

        @Override
        public void onNext(StatusResult result) {
            mStatusResult = result;
        }
    };

    private Observer mCheckHandlerClassicDataFileObserver = new Observer<CheckHandlerReportStatusResult>() {
        @Override
        public void onCompleted() {
            // A body without data also fails here, since the branches below read data.is_finish.
            if (mHandlerReportStatusResult == null || mHandlerReportStatusResult.data == null){
                mUploadReportPresent.uploadFailed();
            }else {
                if (mHandlerReportStatusResult.error.isEmpty()){
                    if (mHandlerReportStatusResult.data.is_finish){
                        mUploadFileIndex++;
                        // Example: with 3 files the index becomes 3 after the third finished job,
                        // which equals the size and ends the run.
                        if(mUploadFileIndex == mReportFileTableList.size()){
                            mUploadReportPresent.uploadSucceed(true);
                            // Removes every row of this run at once, including rows already marked
                            // as uploaded.
                            DbUtil.deleteReportFile(mReportFileTableList);
                        }else{
                            // The next token request is sent before the finished file is marked,
                            // so the mark runs while that request is in flight.
                            getUploadFileTokenForRetrofit();
                            // Marks the file that has just finished (the one before the index).
                            DbUtil.updateReportFileUploadStatus(
                                    mReportFileTableList.get(mUploadFileIndex - 1).getFileName());
                        }
                    }else{
                        mCheckHandlerReportCount++;
                        if (mCheckHandlerReportCount > CHECK_MAX_COUNT){
                            mUploadReportPresent.uploadFailed();
                        }else{
                            // Polls are scheduled one at a time, so a new check is sent only after
                            // the previous answer arrives.
                            mHandler.sendEmptyMessageDelayed(WHAT_CHECK_HANDLER_REPORT_STATUS, DELAY_TIME);
                        }
                    }
                    ALog.i("check handler classic data count- " + mCheckHandlerReportCount +
                            " isFinish- " + mHandlerReportStatusResult.data.is_finish);
                } else{
                    if(mHandlerReportStatusResult.error.equals("token_expired")){
                        getToken();
                    }
                    mUploadReportPresent.uploadFailed();
                    ALog.i("check handler classic data count- " + mCheckHandlerReportCount);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mUploadReportPresent.uploadFailed();
        }

        @Override
        public void onNext(CheckHandlerReportStatusResult result) {
            mHandlerReportStatusResult = result;
        }
    };

    /**
     * Shares mStatusResult with the handle observer, so each onNext overwrites the result the
     * other stored.
     */
    private Observer mUpdateSyncTimeObserver = new Observer<StatusResult>() {
        @Override
        public void onCompleted() {
            if (mStatusResult == null){
                ALog.i("updateSyncTime filed");
            }else {
                if (mStatusResult.error.isEmpty()) {
                    ALog.i("updateSyncTime succeed");
                } else if(mStatusResult.error.equals("token_expired")){
                    getToken();
                }else{
                    ALog.i("updateSyncTime filed");
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            KLog.e("updateSyncTime filed");
        }

        @Override
        public void onNext(StatusResult result) {
            mStatusResult = result;
        }
    };

    private UpCompletionHandler mUpCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject res) {
            // The response body is parsed into a StatusResult only to read its error text; a null
            // body gives null.
            StatusResult statusResult = res == null ? null : JSON.parseObject(res.toString(), StatusResult.class);
            // A failed HTTP result still counts as done when the body's error is "file exists", so
            // a file already stored remotely moves on to processing.
            if(!info.isOK() && (statusResult == null || !"file exists".equals(statusResult.error))){
                mUploadReportPresent.uploadFailed();
                ALog.i("upload file fail index- " + mUploadFileIndex);
            }else {
                // The job id comes from the same token response that authorised this upload.
                mJobId = mUploadFileTokenResult.data.job_id;
                handlerClassicDataFileForRetrofit();
                ALog.i("upload file success index- " + mUploadFileIndex);
            }
        }
    };

    private UpProgressHandler mUpProgressHandler = new UpProgressHandler() {
        @Override
        public void progress(String key, double percent) {
            int progress;
            // A single file maps its own fraction straight onto 0 to 100.
            if (mReportFileTableList.size() == 1){
                progress = (int) (percent * 100);
            }else{
                // Example: with 4 files at index 2 and percent 0.5, each file is worth 0.25 and
                // the two finished files give 0.5, so progress is (0.5 + 0.125) × 100 = 62 after
                // int truncation.
                double progressFile = 1.0 / mReportFileTableList.size();
                double alreadyUpload = mUploadFileIndex == 0 ? 0 : (progressFile * mUploadFileIndex);
                progress = (int) ((alreadyUpload + percent * progressFile) * 100);
            }
            mUploadReportPresent.uploadProgress(progress);
        }
    };

    /**
     * Turns the delayed poll message into a status request; messages with any other what value are
     * ignored.
     */
    private class MHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_CHECK_HANDLER_REPORT_STATUS:
                    checkHandlerClassicDataFileForRetrofit();
                    break;
            }
        }
    }

}
