/*
 * Decides where a share goes. With a platform entry in the params map it shares straight to that
 * platform. Otherwise it opens a landscape or portrait chooser page, which calls shareTo back with
 * the picked name. shareTo turns the map's text, url and image entries into ShareSDK share params
 * and applies the SSO flag before sharing.
 */
package com.obvera.mh.cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.land.PlatformPageLand;
import com.obvera.mh.cn.sharesdk.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.HashMap;

/**
 * 经典主题：有指定平台时直接分享，否则按屏幕方向打开平台选择页
 */
public class OnekeyShareThemeImpl {
    private HashMap<String, Object> mShareParamsMap;
    private boolean mDisableSSO;

    /**
     * Must be called before show or shareTo, because both read this map.
     */
    public void setShareParamsMap(HashMap<String, Object> shareParamsMap) {
        mShareParamsMap = shareParamsMap;
    }

    public void setDisableSSO(boolean disableSSO) {
        mDisableSSO = disableSSO;
    }

    public void show(Context context) {
        String platform = (String) mShareParamsMap.get("platform");
        if (platform != null) {
            shareTo(platform);
        } else {
            PlatformPage page;
            // Landscape picks the landscape page; portrait and any other orientation value pick
            // the portrait page.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                page = new PlatformPageLand(this);
            } else {
                page = new PlatformPagePort(this);
            }
            page.show(context);
        }
    }

    /** 分享到指定平台，平台不存在时不分享 */
    public void shareTo(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null) {
            return;
        }
        // The flag set by OnekeyShare.disableSSOWhenAuthorize reaches the platform before it
        // shares.
        platform.SSOSetting(mDisableSSO);
        Platform.ShareParams sp = new Platform.ShareParams();
        // Keys missing from the map pass null to these setters.
        sp.setText((String) mShareParamsMap.get("text"));
        sp.setUrl((String) mShareParamsMap.get("url"));
        sp.setImageUrl((String) mShareParamsMap.get("imageUrl"));
        sp.setImagePath((String) mShareParamsMap.get("imagePath"));
        platform.share(sp);
    }
}
