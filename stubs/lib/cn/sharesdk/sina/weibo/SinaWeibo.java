// Stand-in for ShareSDK's SinaWeibo platform (a sign-in and share service): its name only.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
