/*
 * Pairs a thumbnail picture URL with an optional loaded Drawable; the two are set independently,
 * so the Drawable can stay null while the URL is present.
 */
package com.ralvitra.sdk.domain;

import android.graphics.drawable.Drawable;

/**
 * 功能描述：设备使用指导流程缩略图片信息实体类
 *
 */
public class DeviceGuidePicture {
    private String mPictureUrl;
    private Drawable mPictureDrawable = null;
    
    /**获取缩略图片的drawable实例，未设置时为null*/
    public Drawable getPictureDrawable() {
        return mPictureDrawable;
    }
    /**获取缩略图片的url*/
    public String getPictureUrl() {
        return mPictureUrl;
    }
    /**
     * Passing null puts the drawable back in its unset state, which getPictureDrawable reports as
     * null.
     */
    public void setPictureDrawable(Drawable mPictureDrawable) {
        this.mPictureDrawable = mPictureDrawable;
    }
    public void setPictureUrl(String mPictureUrl) {
        this.mPictureUrl = mPictureUrl;
    }
    
}
