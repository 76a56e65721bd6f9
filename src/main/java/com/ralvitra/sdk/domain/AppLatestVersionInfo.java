/*
 * Describes the latest application release: download URL, version name, numeric version code,
 * release notes and a force-update flag. The fields are package-private, so code in this package
 * can also set them directly.
 */
package com.ralvitra.sdk.domain;

public class AppLatestVersionInfo {

    /**
     * Has no getter or setter, so only code in this package can read or write it.
     */
    String mApkMd5;
    /**
     * Download URL of application
     */
    String mDownloadUrl;
    /**
     * Defaults to false until setForceUpdate is called.
     */
    boolean mIsForceUpdate;
    /**
     * Version number of application
     */
    String mVersion;
    /**
     * Defaults to 0 until setVersionCode is called.
     */
    int mVersionCode;
    /**
     * Version information of application
     */
    String mVersionInfo;

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getVersion() {
        return mVersion;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionInfo() {
        return mVersionInfo;
    }

    public boolean isForceUpdate() {
        return mIsForceUpdate;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public void setForceUpdate(boolean forceUpdate) {
        mIsForceUpdate = forceUpdate;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public void setVersionInfo(String versionInfo) {
        mVersionInfo = versionInfo;
    }
}
