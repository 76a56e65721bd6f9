/*
 * Configures a single OnekeyShare request for one named platform and opens its share dialog. The
 * title, url and images are set only when they are non-null, and the platform name decides which
 * fields are used.
 */
package com.obvera.mh.http;

import android.content.Context;

import com.obvera.mh.cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareApi {


    public static void shareToThird(String platform, Context context, String title,String url, String imageUrl,String picPath) {

        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }

        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // A switch on a null String would throw, so a null platform is mapped to "" and reaches
        // the default case. Names must match exactly, so "wechat" in lower case also gets no text,
        // url or image URL.
        switch (platform != null ? platform : "") {
            case "Wechat": {
                if (title != null) {
                    oks.setText(title);
                }
                if (url != null) {
                    oks.setUrl(url);
                }
                if (imageUrl != null) {
                    oks.setImageUrl(imageUrl);
                }
                break;
            }
            case "WechatMoments": {
                if (title != null) {
                    oks.setText(title);
                }
                if (url != null) {
                    oks.setUrl(url);
                }
                if (imageUrl != null) {
                    oks.setImageUrl(imageUrl);
                }
                break;
            }
            case "SinaWeibo":{
                // 网址拼在文本里一起发出
                if (title != null) {
                    oks.setText(title + " " + url);
                }
                if (imageUrl != null) {
                    oks.setImageUrl(imageUrl);
                }
                break;
            }

            case "Twitter":
            {
                if (title != null) {
                    oks.setText(title + " " + url);
                }
                if (imageUrl != null) {
                    oks.setImageUrl(imageUrl);
                }
                break;
            }
            case "Facebook":
            {
                if (title != null) {
                    oks.setText(title + " " + url);
                }
                if (imageUrl != null) {
                    oks.setImageUrl(imageUrl);
                }
                break;
            }
            default:
                break;
        }

        // This runs after the switch, so a local picture is attached for every platform, including
        // unmatched names that get nothing else.
        if (picPath != null) {
            oks.setImagePath(picPath);
        }


        // 启动分享GUI
        oks.show(context);

    }



}
