/*
 * Pairs an application id with the start-page picture; the picture stays null until
 * setPictureDrawable is called.
 */
package com.ralvitra.sdk.domain;

import android.graphics.drawable.Drawable;

public class AppStartPageInfo {

    /**
     * Application Id
     */
    private String mAppId;

    /**
     * Start page picture
     */
    private Drawable mPictureDrawable = null;


    public String getAppId() {
        return mAppId;
    }

    public Drawable getPictureDrawable() {
        return mPictureDrawable;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setPictureDrawable(Drawable pictureDrawable) {
        mPictureDrawable = pictureDrawable;
    }
}
