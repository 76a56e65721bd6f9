// Stand-in for ShareSDK (a third-party sign-in and share service, not rebuilt): called members
// only. It knows the five platforms the app names; a platform signs in with the account a run
// gives it (see Platform) and records each share instead of posting it.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final String[] NAMES = {"Wechat", "WechatMoments", "SinaWeibo", "Twitter", "Facebook"};
    private static final Map<String, Platform> sPlatforms = new LinkedHashMap<>();
    private static final List<Platform.ShareParams> sShared = new ArrayList<>();
    private static Context sContext;

    public static synchronized void initSDK(Context context) {
        sContext = context.getApplicationContext();
        if (sPlatforms.isEmpty()) {
            for (String name : NAMES) {
                sPlatforms.put(name, new Platform(name));
            }
        }
    }

    /** Null for a name the service does not know or before initSDK. */
    public static synchronized Platform getPlatform(String name) {
        return sPlatforms.get(name);
    }

    public static synchronized Platform[] getPlatformList() {
        return sPlatforms.values().toArray(new Platform[0]);
    }

    static Context getContext() {
        return sContext;
    }

    static synchronized void record(Platform.ShareParams params) {
        sShared.add(params);
    }

    /** What was shared so far, oldest first. */
    public static synchronized List<Platform.ShareParams> getSharedList() {
        return new ArrayList<>(sShared);
    }
}
