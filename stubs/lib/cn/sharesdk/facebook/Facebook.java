// Stand-in for ShareSDK's Facebook platform (a sign-in and share service): its name only.
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
