/*
 * Collects share content into a string-keyed map through setters and hands it to
 * OnekeyShareThemeImpl on show. The theme uses the platform key to choose between sharing directly
 * and opening the platform chooser. It reads the other four keys when it builds the share
 * parameters.
 */
package com.obvera.mh.cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 快捷分享入口：收集分享内容，show时交给主题分享到指定平台；未指定平台时先弹出平台选择页
 */
public class OnekeyShare {
    /**
     * Keys are platform, text, url, imageUrl and imagePath; setting a key again replaces its
     * value.
     */
    private HashMap<String, Object> mParams;
    private boolean mDisableSSO;

    public OnekeyShare() {
        mParams = new HashMap<>();
    }

    /** 指定分享平台，不显示平台列表 */
    public void setPlatform(String platform) {
        mParams.put("platform", platform);
    }

    /** 授权时不使用客户端SSO */
    public void disableSSOWhenAuthorize() {
        mDisableSSO = true;
    }

    public void setText(String text) {
        mParams.put("text", text);
    }

    public void setUrl(String url) {
        mParams.put("url", url);
    }

    public void setImageUrl(String imageUrl) {
        mParams.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        mParams.put("imagePath", imagePath);
    }

    public void show(Context context) {
        // ShareSDK is initialised with this context before the theme asks it for platforms.
        ShareSDK.initSDK(context);
        OnekeyShareThemeImpl theme = new OnekeyShareThemeImpl();
        // The theme gets a copy, so setters called after show do not change the share already
        // started.
        theme.setShareParamsMap(new HashMap<>(mParams));
        theme.setDisableSSO(mDisableSSO);
        theme.show(context);
    }
}
