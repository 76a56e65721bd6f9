/*
 * Runs a firmware update screen with a progress bar and a percentage, and picks one of two update
 * paths from the device type passed in the intent. Type 1 asks RalvitraSDK for the module's
 * version info, requests an upgrade when a new version is reported, then mirrors the SDK's
 * progress reports until they reach 100. Type 2 downloads a firmware .bin over HTTP to a local
 * path, hands it to BleManager, and watches its progress, success and failure callbacks under a
 * 5-second watchdog. Success on either path shows a dialog, then MHandler posts a success event
 * and closes the screen two seconds later. BLE failure or a watchdog timeout shows a toast, closes
 * the screen and posts a failure event.
 */
package com.obvera.mh.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.ModuleUpdateProgress;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.Result;
import com.obvera.mh.R;
import com.obvera.mh.logic.ble.BleFirmwareUpdateListener;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.StringUtils;
import com.obvera.mh.view.ProgressBarView;

import java.io.File;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DeviceUpdateActivity extends BaseActivity {

    //===================================================================
    // Private static final instance variability of the Class
    //===================================================================
    private static final int WHAT_CANCEL_DIALOG = 1;
    /**
     * Message codes for MHandler. Code 1 dismisses the success dialog and finishes with a success
     * event. Code 2 is the BLE watchdog: it is sent 5000 ms ahead and re-sent on each progress
     * report, so it fires only when reports stop.
     */
    private static final int WHAT_TIMEOUT = 2;


    //===================================================================
    // private instance variability of the Class
    //===================================================================
    private String mDeviceId;
    /**
     * 1 selects the SDK path and 2 the BLE path. Any other value starts no update. It defaults to
     * 1 when the extra is absent.
     */
    private int mDeviceType;
    private String mFirmwareVersion;
    private TextView mProgressNumberView;
    private ProgressBarView mProgressBarView;
    /**
     * Set once the update completes. After that, the SDK progress callback ignores further
     * reports, so the success dialog and the close message are issued only once.
     */
    private boolean mIsUpdateFirmwareSuccess;
    private Dialog mDialog;
    private MSDKListener mMSDKListener;
    /**
     * Created in initActivity before either path starts, because SDK, download and BLE callbacks
     * all post delayed messages to it.
     */
    private MHandler mHandler;
    private BleManager mBleManager;
    //===================================================================
    // The methods to be inherited
    //===================================================================

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_update_view;
    }

    @Override
    protected void initActivity() {
        // Must run first: the branch below depends on mDeviceType, and the download URL depends on
        // mFirmwareVersion.
        getIntentData();
        mHandler = new MHandler(this);
        if (mDeviceType == 1) {
            mMSDKListener = new MSDKListener();
            // The context and listener are registered before the query, so the version-info reply
            // reaches MSDKListener.
            RalvitraSDK.getInstance().setContext(this);
            RalvitraSDK.getInstance().setSdkListener(mMSDKListener);
            // With an empty device id no query is sent, so on this path no progress will ever
            // arrive.
            if (!StringUtils.isEmpty(mDeviceId)) {
                RalvitraSDK.getInstance().queryDeviceModuleVersionInfo(mDeviceId);
            }
        } else if (mDeviceType == 2) {
            mBleManager = BleManager.getInstance();
            mBleManager.setBleFirmwareUpdateListener(mBleFirmwareUpdateListener);
            // The back view is hidden and onKeyDown swallows the back key on this path, so the
            // user cannot leave while the device is flashing.
            backView.setVisibility(View.GONE);
            downloadBleFirmware(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener from the SDK singleton so it stops calling into this finished
        // activity.
        RalvitraSDK.getInstance().removeSdkListener(mMSDKListener);
        super.onDestroy();
    }


    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        mProgressNumberView = (TextView) findViewById(R.id.progress_number_view);
        mProgressBarView = (ProgressBarView) findViewById(R.id.progress_bar_view);
    }

    @Override
    protected void setViewListener() {

    }

    //===================================================================
    // public methods
    //===================================================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press on the BLE path (type 2) is consumed. Every other key and device
        // type goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mDeviceType == 2) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //===================================================================
    // private methods
    //===================================================================

    private void downloadBleFirmware(Context context) {
        // Any file already at the firmware path is deleted first, so the download writes a fresh
        // copy there.
        File file = new File(MUtil.getBleFirmwarePath(context));
        if (file.exists()) {
            file.delete();
        }
        // The URL is the base from the system property "obvera.firmware.url" (or the default shown
        // when it is unset), then the version, then ".bin". For example, version "1.2" gives base
        // + "1.2.bin".
        String url = System.getProperty("obvera.firmware.url", "http://firmware-cdn.example/") + mFirmwareVersion + ".bin";
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(MUtil.getBleFirmwarePath(context));
        // xUtils performs the GET and saves the body to the path set above, reporting back through
        // mDownloadCallback.
        x.http().get(params, mDownloadCallback);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mDeviceId = intent.getStringExtra("extra_data");
        // Read under the key "device_tupe"; the missing-extra default of 1 selects the SDK path.
        mDeviceType = intent.getIntExtra("device_tupe", 1);
        mFirmwareVersion = intent.getStringExtra("firmware_version");
    }

    /**
     * Only onSuccess and onError change the flow. The other callbacks just log or do nothing.
     */
    private Callback.ProgressCallback<File> mDownloadCallback = new Callback.ProgressCallback<File>() {
        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Download progress is only logged. The on-screen bar is driven by BLE flashing
            // progress.
            KLog.e("download BLE device firmware total- " + total + " current " + current);
        }

        @Override
        public void onSuccess(File result) {
            KLog.e("download BLE device firmware success");
            // Once the file is saved, BLE flashing starts, and the watchdog is armed so the update
            // fails if no progress report arrives within 5 s.
            mBleManager.updateFirmware(DeviceUpdateActivity.this, mFirmwareVersion);
            mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, 5000);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            KLog.e("download BLE device firmware fail " + ex.getMessage());
            MUtil.showToast(DeviceUpdateActivity.this, R.string.text_device_detail_update_failed);
            // The screen closes with a toast only. Unlike the BLE failure path, no failure event
            // is posted.
            finish();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            KLog.e("download BLE device firmware cancel");
        }

        @Override
        public void onFinished() {
        }
    };
    private BleFirmwareUpdateListener mBleFirmwareUpdateListener = new BleFirmwareUpdateListener() {
        @Override
        public void onProgressUpdate(int progress) {
            // Each report updates the bar and the text, then re-arms the watchdog. The 5 s limit
            // therefore measures the gap between reports, not the total flash time.
            mProgressBarView.setValue(progress);
            mProgressNumberView.setText(String.format(getString(R.string.text_percent), progress));
            mHandler.removeMessages(WHAT_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, 5000);
        }

        @Override
        public void onSucceed() {
            mIsUpdateFirmwareSuccess = true;
            showUpdateSuccessDialog();
            // Records the new version on BleManager's device info for mDeviceId, then cancels the
            // watchdog and schedules the close for 2 s later.
            mBleManager.getDeviceInfo(mDeviceId).setVersion(mFirmwareVersion);
            mHandler.removeMessages(WHAT_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(WHAT_CANCEL_DIALOG, 2000);
        }

        @Override
        public void onFiled() {
            // The watchdog is cancelled first; otherwise it could fire later and show a second
            // failure toast and event.
            mHandler.removeMessages(WHAT_TIMEOUT);
            MUtil.showToast(DeviceUpdateActivity.this, R.string.text_device_detail_update_failed);
            finish();
            // Posted after finish() so that other listeners on the default EventBus learn the
            // update failed.
            EventBus.getDefault().post(new MessageEvent("message_device_update_failed"));
        }
    };

    /**
     * Each call creates a new dialog and stores it in mDialog, which WHAT_CANCEL_DIALOG later
     * dismisses. Touching outside does not close it.
     */
    private void showUpdateSuccessDialog() {
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_status_success_view_view);
        mDialog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) mDialog.findViewById(R.id.text_view);
        textView.setText(R.string.text_device_detail_update_success);
        mDialog.show();
    }


    //===================================================================
    // The subclass
    //===================================================================

    private static class MHandler extends Handler {
        /**
         * The weak reference keeps delayed messages from holding the activity alive. Messages that
         * arrive after it is collected are ignored.
         */
        private final WeakReference<DeviceUpdateActivity> mActivity;

        public MHandler(DeviceUpdateActivity activity) {
            mActivity = new WeakReference<DeviceUpdateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceUpdateActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case WHAT_CANCEL_DIALOG:
                        // mDialog is always set here, because both success paths call
                        // showUpdateSuccessDialog before scheduling this message.
                        EventBus.getDefault().post(new MessageEvent("message_device_update_succeed"));
                        activity.mDialog.dismiss();
                        activity.finish();
                        break;
                  
                    case WHAT_TIMEOUT:
                        // The watchdog expired: the screen is treated as a failed update and
                        // closed.
                        MUtil.showToast(activity, R.string.text_device_detail_update_failed);
                        activity.finish();
                        EventBus.getDefault().post(new MessageEvent("message_device_update_failed"));
                        break;
                    
                    default:
                        break;
                }
            }

        }
    }
    /**
     * Handles SDK callbacks for the type 1 path. Each override calls super first and then adds its
     * own handling.
     */
    private class MSDKListener extends RalvitraSDKListener {
        @Override
        public void onQueryDeviceModuleVersion(Result result,
                                               ModuleVersionInfo moduleVersionInfo) {
            super.onQueryDeviceModuleVersion(result, moduleVersionInfo);
            // A success code of 0 and a non-empty new version trigger the upgrade request.
            // Otherwise nothing further happens and the bar stays where it is.
            if (result.getSuccess() == 0 &&
                    !StringUtils.isEmpty(moduleVersionInfo.getNewVersion())) {
                RalvitraSDK.getInstance().requestDeviceModuleUpgrade(moduleVersionInfo);
            }
        }

        @Override
        public void onReceiveModuleUpdateProgress(
                ModuleUpdateProgress moduleUpdateProgress) {
            super.onReceiveModuleUpdateProgress(moduleUpdateProgress);
            // This guard stops progress reports that arrive after completion from redrawing the
            // bar or re-showing the dialog.
            if (!mIsUpdateFirmwareSuccess) {
                int progress = moduleUpdateProgress.getCurrentProgress();
                mProgressBarView.setValue(progress);
                mProgressNumberView.setText(String.format(getString(R.string.text_percent), progress));
                // Only exactly 100 counts as completion; for example, 99 just updates the bar.
                // This path has no watchdog.
                if (progress == 100) {
                    mIsUpdateFirmwareSuccess = true;
                    showUpdateSuccessDialog();
                    mHandler.sendEmptyMessageDelayed(WHAT_CANCEL_DIALOG, 2000);
                }
            }
        }
    }
}
