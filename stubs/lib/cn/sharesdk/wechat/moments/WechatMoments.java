// Stand-in for ShareSDK's WechatMoments platform (a sign-in and share service): its name only.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
