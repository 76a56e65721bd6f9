// Stand-in for ShareSDK's per-platform account store (a sign-in service): called members only,
// getPlatformNname spelt as the app calls it.
package cn.sharesdk.framework;

/**
 * Holds one platform's account in memory only; save replaces all five fields at once, and clear
 * nulls them.
 */
public class PlatformDb {
    private String mPlatformName;
    private String mUserId;
    private String mUserName;
    private String mUserIcon;
    private String mUserGender;
    private String mToken;

    PlatformDb(String platformName) {
        mPlatformName = platformName;
    }

    public String getPlatformNname() {
        return mPlatformName;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserIcon() {
        return mUserIcon;
    }

    public String getUserGender() {
        return mUserGender;
    }

    String getToken() {
        return mToken;
    }

    void save(String userId, String userName, String userIcon, String userGender, String token) {
        mUserId = userId;
        mUserName = userName;
        mUserIcon = userIcon;
        mUserGender = userGender;
        mToken = token;
    }

    void clear() {
        save(null, null, null, null, null);
    }
}
