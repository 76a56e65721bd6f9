/*
 * Runs a social-platform login through ShareSDK and then logs the user in to the app's server. The
 * caller sets a platform name and a listener, then calls thirdRequest, which asks the SDK for the
 * user profile. The SDK callbacks post messages to a Handler on the main looper, so handleMessage
 * shows its toasts and dialogs on the main thread. When the profile arrives, handleMessage reads
 * it from the platform's local store, maps the platform name, saves the data to preferences and
 * passes it to ThirdLoginPresenter. The presenter's result comes back through the IThirdLoginView
 * methods.
 */
package com.obvera.mh.http;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.obvera.mh.R;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.presenter.impl.ThirdLoginPresenter;
import com.obvera.mh.ui.interfaces.IThirdLoginView;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;

import java.util.HashMap;

import org.xutils.common.util.LogUtil;

public class ThirdLoginApi implements Handler.Callback, IThirdLoginView {
    /**
     * Values for Message.what, set by mPlatformActionListener and switched on in handleMessage.
     */
    private final static int MSG_AUTH_CANCEL = 1;
    private final static int MSG_AUTH_ERROR = 2;
    private final static int MSG_AUTH_COMPLETE = 3;

    private final static int GET_TOKEN_FLAG_THIRD_LOGIN = 1;

    private Activity context;
    private String platform;
    private String mPlatformName, mUuid, mNick, mAvatar;
    private int mGetTokenFlag;
    private Handler handler;
    private ThirdLoginPresenter mThirdLoginPresenter;

    public ThirdLoginApi(Activity context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper(), this);
        // The presenter gets this object as its view, so its outcome returns through
        // showThirdLoginSucceed or showThirdLoginFailed.
        mThirdLoginPresenter = new ThirdLoginPresenter(this);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    private OnLoginListener loginListener;

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public interface OnLoginListener {
        void onCompleteLogin(String platform, LoginResult result);
    }

    public void thirdRequest() {
        // With no platform set the call does nothing, so setPlatform must come first.
        if (platform == null) {
            return;
        }

        ShareSDK.initSDK(context);

        Platform plat = ShareSDK.getPlatform(platform);
        // An unknown platform name also returns quietly, with no toast.
        if (plat == null) {
            return;
        }
        // If an authorisation is already held, this call only removes the account; showUser runs
        // only when no valid authorisation exists.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        } else {
            // WeChat login needs its client app on the device; without it the user gets a toast
            // and no request is made.
            if (plat.getName().equals(Wechat.NAME)) {
                if (!plat.isClientValid()) {
                    MUtil.showToast(context, context.getString(R.string.tip_no_wechat));
                    return;
                }
            }
            plat.SSOSetting(false);
            //设置分享事件回调
            plat.setPlatformActionListener(mPlatformActionListener);
            //执行登录，登录后在回调里面获取用户资料
            plat.showUser(null);
        }
    }

    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            // Only the user-info action is forwarded; other actions are ignored here.
            if (action == Platform.ACTION_USER_INFOR) {
                Message msg = new Message();
                msg.what = MSG_AUTH_COMPLETE;
                msg.arg2 = action;
                // The platform and the profile map travel as a two-element array, which
                // handleMessage unpacks by index.
                msg.obj = new Object[]{plat, res};
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            if (action == Platform.ACTION_USER_INFOR) {
                Message msg = new Message();
                msg.what = MSG_AUTH_ERROR;
                msg.arg2 = action;
                msg.obj = t;
                handler.sendMessage(msg);
            }
            // The trace prints for every action, whether or not a message was posted.
            t.printStackTrace();
        }

        @Override
        public void onCancel(Platform plat, int action) {
            if (action == Platform.ACTION_USER_INFOR) {
                Message msg = new Message();
                msg.what = MSG_AUTH_CANCEL;
                msg.arg2 = action;
                msg.obj = plat;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL: {
                MUtil.showToast(context, context.getString(R.string.tip_authorization_cancel));
                LogUtil.w("__授权取消__");
            }
            break;
            case MSG_AUTH_ERROR: {
                Throwable t = (Throwable) msg.obj;
                LogUtil.e("__授权发生错误__" + t.getMessage());
                MUtil.showToast(context, context.getString(R.string.tip_authorization_failed));
                t.printStackTrace();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Object[] objS = (Object[]) msg.obj;
                Platform plat = (Platform) objS[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objS[1];

                // A null profile map ends the flow with no toast and no server call.
                if (res != null) {
                    // Example: Wechat.NAME lowercased maps to "weixin", SinaWeibo.NAME maps to
                    // "weibo", and any other name stays lowercased.
                    String platformName = plat.getDb().getPlatformNname().toLowerCase();
                    if (platformName.equals(Wechat.NAME.toLowerCase())) {
                        platformName = "weixin";
                    } else if (platformName.equals(SinaWeibo.NAME.toLowerCase())) {
                        platformName = "weibo";
                    }
                    String uuid = plat.getDb().getUserId();
                    String nick = plat.getDb().getUserName();
                    String avatar = plat.getDb().getUserIcon();

                    //输出登录信息
                    LogUtil.d("平台_" + platformName + "_性别_" + plat.getDb().getUserGender() + "_名_" + plat.getDb().getUserName()
                            + "_头像_" + plat.getDb().getUserIcon()
                            + "_用户Id_" + plat.getDb().getUserId());

                    // The key joins the mapped name, for example "third_avatar_weixin", so each
                    // platform keeps its own avatar.
                    SpUtils.put("third_" + "avatar" + "_" + platformName, avatar);

                    // Saved before the server call, so preferences hold the profile even if that
                    // call fails.
                    saveUserData(platformName, uuid, nick, avatar);

                    thirdPartLogin(platformName, uuid, nick, avatar);
                }
            }
            break;
        }
        return false;
    }

    private void thirdPartLogin(String platformName, String uuid, String nick, String avatar) {
        mPlatformName = platformName;
        mUuid = uuid;
        mNick = nick;
        mAvatar = avatar;

        // Shown here and hidden again in showThirdLoginFailed.
        MUtil.showLoadingDialog(context, null);

        String mobileDevice = MUtil.getPhoneDeviceId(context);
        mThirdLoginPresenter.loginToServer(mPlatformName, mUuid, mNick, mAvatar, mobileDevice);
    }

    @Override
    public void showThirdLoginSucceed(LoginResult loginResult) {
        if (loginListener != null) {
            // Passes the name given to setPlatform, not the mapped one; with no listener set, the
            // result is dropped.
            loginListener.onCompleteLogin(platform, loginResult);
        }
    }

    @Override
    public void showThirdLoginFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(context, context.getString(R.string.text_request_fail));
    }

    private void saveUserData(String platformName, String uuid, String nick, String avatar) {
        // Writes the four fixed keys, overwriting the last login's values; apply saves them in the
        // background.
        SharedPreferences.Editor editor = SpUtils.sp.edit();
        editor.putString("platformName", platformName);
        editor.putString("uuid", uuid);
        editor.putString("nick", nick);
        editor.putString("avatar", avatar);
        editor.apply();
    }
}
