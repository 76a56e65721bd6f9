/*
 * Downloads an APK update in the background and hands it to the system installer. Each start
 * intent supplies a version string in "extra_data". The download URL is built from the
 * obvera.apk.url system property, or a default base, followed by that version and ".apk", and the
 * file is saved to a fresh temp file. xUtils drives the download asynchronously, and its callbacks
 * update a single notification with progress and then a completion or failure title. Before the
 * installer is launched, the file's package name and signing certificates must match the installed
 * app. A file that fails this check is deleted.
 */
package com.obvera.mh.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.obvera.mh.R;
import com.obvera.mh.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadAPKService extends Service {

    /**
     * Read from the "extra_data" extra and consumed by downloadApk to build the URL.
     */
    private String mVersion;
    /**
     * One fixed id, so every notify call replaces the same notification instead of stacking new
     * ones.
     */
    private final static int NOTIFICATION_ID = 1;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding starts no download; downloads begin only in onStartCommand.
        mVersion = intent.getStringExtra("extra_data");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Builder and manager are created once and reused by all progress callbacks; the bar
        // starts determinate at 0 of 100.
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setProgress(100, 0, false);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mVersion = intent.getStringExtra("extra_data");
        downloadApk();
        // START_NOT_STICKY stops the system from recreating the service with a null intent after
        // it is killed, which the intent.getStringExtra call above could not handle.
        return START_NOT_STICKY;
    }

    private void downloadApk() {
        // Java string concatenation turns a null version into the text "null", so a missing extra
        // produces a URL ending in "null.apk".
        RequestParams params = new RequestParams(System.getProperty("obvera.apk.url", "http://apk-download.example/app_") + mVersion + ".apk");
        // The temp file already exists when the request starts; xUtils writes the download into
        // that path.
        String storePath = getTempApkPath(getApplicationContext());
        params.setSaveFilePath(storePath);
        x.http().get(params, mProgressCallback);
    }

    private Callback.ProgressCallback mProgressCallback = new Callback.ProgressCallback<File>() {
        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {
            mBuilder.setContentTitle(getString(R.string.about_downloading));
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Float division avoids integer truncation: current 512 of total 2048 gives 0.25,
            // shown as 25. If total is 0, the quotient is not finite, and the int cast gives 0 for
            // NaN or Integer.MAX_VALUE for infinity.
            float percentProgress = current / (float) total;
            int progress = (int) (percentProgress * 100);
            mBuilder.setProgress(100, progress, false);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

        @Override
        public void onSuccess(File result) {
            // A null result and a failed signer check share one failure path. A rejected file is
            // deleted so it does not stay in storage.
            if (result == null || !hasSameSigner(result)) {
                if (result != null) {
                    result.delete();
                }
                mBuilder.setContentTitle(getString(R.string.about_download_fail));
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                return;
            }
            mBuilder.setContentTitle(getString(R.string.about_download_complete));
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context,
            // which has no task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // The package-archive MIME type makes ACTION_VIEW resolve to the system package
            // installer.
            intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
            startActivity(intent);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            mBuilder.setContentTitle(getString(R.string.about_download_fail));
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    // Checks that the downloaded APK is this app, signed with the same certificates as the installed one
    private boolean hasSameSigner(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // getPackageArchiveInfo returns null for a file it cannot parse. The package-name test
        // rejects a validly signed APK of a different app.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // Throws NameNotFoundException only if this package's own info cannot be found, which
            // is treated as a mismatch.
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing as sets ignores certificate order. Both sides must hold exactly the same
            // certificates, so an extra or missing signer fails the check.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Creates a temp file in app storage to save the downloaded APK into
    public static String getTempApkPath(Context mContext) {

        // The timestamp only forms the prefix; createTempFile appends its own unique characters
        // before ".apk", so two calls in the same millisecond still get distinct files.
        String tempName = "temp" + System.currentTimeMillis();
        File apkFile = null;
        File imgRoot = new File(FileUtils.getFilePath(mContext, 4));
        try {
            apkFile = File.createTempFile(tempName, ".apk", imgRoot);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return apkFile.getPath();
    }
}
