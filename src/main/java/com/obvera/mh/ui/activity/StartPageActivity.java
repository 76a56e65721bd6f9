/*
 * Runs the app's startup sequence. It fetches a token in the background, waits one second, and
 * then asks for any of the four runtime permissions that are still missing. Once the needed
 * permissions are granted, or on versions before runtime permissions, executeMethod configures the
 * device SDK, analytics and push alias. It then sends a first-time user to the help screen, or
 * tries an SDK login with the stored credentials. The login result comes back through
 * UserLoginListener, which opens the tabs screen or the login screen and finishes this one.
 */
package com.obvera.mh.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.Result;
import com.obvera.mh.R;
import com.obvera.mh.app.AppContext;
import com.obvera.mh.logic.impl.BaseHttpRequestModel;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.NetworkUtil;
import com.obvera.mh.util.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StartPageActivity extends BaseActivity{

    private static final String TAG = StartPageActivity.class.getSimpleName();
    /**
     * Request code used to match the permission result with the request made in
     * applyForPermission.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * Index order matters: onRequestPermissionsResult treats index 0 (storage) and 2 (phone state)
     * as required, index 3 (location) as optional, and ignores a denial of index 1 (camera).
     */
    private String[] PERMISSION = {

            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };


    private UserLoginListener mUserLoginListener;
    private Handler mHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_page_view;
    }

    @Override
    protected void initActivity() {

        // When the activity is not the root of its task it finishes at once, so the startup
        // sequence runs only for a fresh task; the login listener is created only in that case.
        if (!isTaskRoot()) {
            finish();
        } else {
            mUserLoginListener = new UserLoginListener();
        }
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        preGetToken();

        // The permission request runs one second after the views are set up. onDestroy removes the
        // pending callback if the screen goes away before then.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                applyForPermission();
            }
        }, 1000);
    }

    @Override
    protected void setViewListener() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            List<String> permissionsList = new ArrayList<>();
            // The granted and permissions arrays are parallel, so each denied entry is collected
            // by its index.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permissions[i]);
                }
            }
            String mustPermission = "";
            String optionalPermission = "";
            // A later required match overwrites an earlier one. If both storage and phone state
            // are denied, the phone entry comes later in request order, so the phone-state
            // settings dialog is the one shown.
            for (int i = 0; i < permissionsList.size(); i++) {
                if (permissionsList.get(i).equals(PERMISSION[0])) {
                    mustPermission = permissionsList.get(i);
                } else if (permissionsList.get(i).equals(PERMISSION[2])) {
                    mustPermission = permissionsList.get(i);
                } else if(permissionsList.get(i).equals(PERMISSION[3])) {
                    optionalPermission = permissionsList.get(i);
                }
            }
            // When a required permission is denied, only the go-to-settings dialog is shown and
            // executeMethod is not called, so startup stops here.
            if (!mustPermission.equals("")) {
                //显示必要权限去设置对话框
                if (mustPermission.equals(PERMISSION[0])) {
                    MUtil.showGoSettingDialog(this,getString(R.string.permission_storage));
                } else {
                    MUtil.showGoSettingDialog(this,getString(R.string.permission_phone));
                }
            } else {
                // A denied location permission only sets the skip-location flag, and startup
                // continues. A denied camera permission changes nothing.
                if (!optionalPermission.equals("")) {
                    //跳过上传位置信息
                    MGlobal.instance().setIsSkipUploadLocation(true);
                }
                executeMethod();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback on this handler, including the delayed
        // permission request.
        mHandler.removeCallbacksAndMessages(null);
        // Detaches the login listener so SDK login results no longer reach this finished screen.
        RalvitraSDK.getInstance().removeSdkListener(mUserLoginListener);
    }

    private void applyForPermission() {
        // Runtime permissions exist only from Android M on. Older versions go straight to
        // executeMethod.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermission = findDeniedPermissions(PERMISSION);
            if (deniedPermission.size() > 0) {
                requestPermissions(deniedPermission.toArray(new String[deniedPermission.size()]), REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                executeMethod();
            }
        } else {
            executeMethod();
        }
    }

    private void executeMethod() {
        RalvitraSDK.getInstance().setLog(RalvitraSDKConstant.LOG_LEVEL.LOG_LEVEL_NO, false);
        RalvitraSDK.getInstance().startSDK(context, null);
        RalvitraSDK.getInstance().setReconnect(true, 15);
        RalvitraSDK.getInstance().setContext(this);
        RalvitraSDK.getInstance().setSdkListener(mUserLoginListener);

        // The SDK server address is overridden only when the stored "is_cn_service" flag is false;
        // each address comes from a system property, with a built-in default.
        boolean isCNService = SpUtils.get("is_cn_service",false);
        if (!isCNService) {
            RalvitraSDK.getInstance().setServerAddress(System.getProperty("obvera.sdk.server", "push.region-two.example:6779"), System.getProperty("obvera.sdk.push", "http://api.region-two.example:11086"));
        }

        //友盟初始化
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCheckDevice(false);
        MobclickAgent.enableEncrypt(true);

        String userId = SpUtils.get("main_user_id","");
        //通过jpush为每个用户设置唯一别名userId
        JPushInterface.setAlias(AppContext.instance(),userId,null);
        // On first launch the flag is saved before the help screen opens, so every later launch
        // takes the login branch.
        boolean isNotFirstLauncher = SpUtils.get("is_not_first_launch", false);
        if (!isNotFirstLauncher) {
            SpUtils.put("is_not_first_launch", true);
            Intent intent = new Intent();
            intent.setClass(this, HelpActivity.class);
            startActivity(intent);
            finish();
        } else {
            //调用api接口登录
            if (NetworkUtil.isNetworkAvailable(this, true) && !SpUtils.get("session_ID", "").isEmpty()) {
                String zc_username = SpUtils.get("zc_username","");
                String zc_password = SpUtils.get("zc_password","");
                RalvitraSDK.getInstance().userLogin(zc_username, zc_password, 16);
            } else {
                goToLoginActivity();
            }

        }
    }

    private class UserLoginListener extends RalvitraSDKListener {

        @Override
        public void onUserLogin(Result result, String method) {
            // success starts at 1, so a null result is treated as a failure and leads to the login
            // screen; only 0 counts as success.
            int success = 1;
            if (result != null) {
                success = result.getSuccess();
            }

            if (success == 0) {
                goToTabsActivity();
            } else {
                goToLoginActivity();
            }
        }
    }

    private void goToLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginAndRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToTabsActivity() {
        // Marks the user as initialised in the global state before the tabs screen opens.
        MGlobal.instance().setIsInitUser(true);
        Intent intent = new Intent();
        intent.setClass(this, TabsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * checkSelfPermission exists only from API 23 on; this method is called only inside the
     * Android M check.
     */
    @TargetApi(23)
    private List<String> findDeniedPermissions(String[] permission) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String value : permission) {
            if (checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(value);
            }
        }
        return deniedPermissions;
    }

    private void preGetToken() {
        // Both callbacks are empty, so whether the token request succeeds or fails does not change
        // the startup flow here.
        BaseHttpRequestModel baseHttpRequestModel = new BaseHttpRequestModel() {
            @Override
            protected void onGetTokenSucceed() {

            }

            @Override
            protected void onGetTokenFailed() {

            }
        };
        baseHttpRequestModel.getToken();
    }

}
