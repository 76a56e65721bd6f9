// Stand-in for ShareSDK's platform (a third-party sign-in and share service): called members only.
// Signing in answers with the account a run gives in the system properties obvera.share.user.id,
// obvera.share.user.name, obvera.share.user.icon and obvera.share.user.gender; with no id set the
// user is taken to have cancelled. WeChat's client counts as present when its app is installed.
// share records the content with ShareSDK instead of posting it.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String mName;
    private final PlatformDb mDb;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
        mDb = new PlatformDb(name);
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public boolean isAuthValid() {
        return mDb.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        mDb.clear();
    }

    public boolean isClientValid() {
        String clientPackage = mName.startsWith("Wechat") ? "com.tencent.mm" : null;
        if (clientPackage == null) {
            return true;
        }
        Context context = ShareSDK.getContext();
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Client or web sign-in end the same way here. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** Signs in when needed and reports the account's profile under ACTION_USER_INFOR. */
    public void showUser(String account) {
        if (!isAuthValid()) {
            String userId = System.getProperty("obvera.share.user.id");
            if (userId == null || userId.isEmpty()) {
                if (mListener != null) {
                    mListener.onCancel(this, ACTION_USER_INFOR);
                }
                return;
            }
            mDb.save(userId, System.getProperty("obvera.share.user.name", ""),
                    System.getProperty("obvera.share.user.icon", ""),
                    System.getProperty("obvera.share.user.gender", ""), UUID.randomUUID().toString());
        }
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", mDb.getUserId());
        res.put("nickname", mDb.getUserName());
        res.put("icon", mDb.getUserIcon());
        res.put("gender", mDb.getUserGender());
        if (mListener != null) {
            mListener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }

    public void share(ShareParams params) {
        params.mPlatform = mName;
        ShareSDK.record(params);
    }

    public static class ShareParams {
        private String mPlatform;
        private String mText;
        private String mUrl;
        private String mImageUrl;
        private String mImagePath;

        public String getPlatform() {
            return mPlatform;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public String getImagePath() {
            return mImagePath;
        }

        public void setImagePath(String imagePath) {
            mImagePath = imagePath;
        }
    }
}
