package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.stand.api.ApiServer;
import com.obvera.stand.iot.IotCloud;
import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.manager.LanConnectThread;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the API and IoT cloud stand-ins, accounts made on them, and the app started from
 * its launcher with an account's stored login up to the main screen; then the screens it opens.
 */
final class MainScreen {

    final String mApi;
    final IotCloud mCloud;
    /** The open screens, the last one shown (resumed), the others covered (paused). */
    private final List<ActivityController<?>> mStack = new ArrayList<>();

    MainScreen() throws Exception {
        mApi = ApiServer.start();
        mCloud = new IotCloud().start();
        ApiServer.linkIot(mCloud::addUser);
    }

    /** The phone's Bluetooth LE, switched on. */
    void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A new account (a third-party login), with its app and IoT logins. */
    LoginResult.Data account(String name) throws Exception {
        return JSON.parseObject(api("user/third-part-login?platform=wechat&nick=" + name + "&uuid=" + name, null)
                .getString("data"), LoginResult.Data.class);
    }

    JSONObject api(String path, LoginResult.Data login) throws Exception {
        URLConnection connection = new URL(mApi + path).openConnection();
        if (login != null) {
            connection.setRequestProperty("Cookie", "session_id=" + login.session_id);
        }
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Starts the app with this account's stored login (as the app's login leaves it) up to TabsActivity. */
    TabsActivity start(LoginResult.Data login) throws Exception {
        return open(TabsActivity.class, launch(login));
    }

    /** The launcher screen with this account's stored login, up to the main screen it starts: its intent. */
    Intent launch(LoginResult.Data login) throws Exception {
        SpUtils.put("is_not_first_launch", true);
        SpUtils.put("session_ID", login.session_id);
        MUtil.saveUserData(login, "", "");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        open(StartPageActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return next(TabsActivity.class);
    }

    /** The next screen the app starts, which must be of this class, opened. */
    <T extends Activity> T follow(Class<T> cls) throws Exception {
        return open(cls, next(cls));
    }

    /** The intent of the next screen the app starts, which must be of this class. */
    Intent next(Class<? extends Activity> cls) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        settle();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        settle();
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mStack.add(controller);
        return controller.get();
    }

    /** As the system does: finished screens are destroyed, and the one they uncover is resumed. */
    void settle() {
        ActivityController<?> shown = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).get().isFinishing()) {
                close(mStack.get(i), mStack.remove(i) == shown);
            }
        }
        if (!mStack.isEmpty() && !mStack.contains(shown)) {
            mStack.get(mStack.size() - 1).resume();
        }
    }

    private static void close(ActivityController<?> controller, boolean shown) {
        if (shown) {
            controller.pause();
        }
        controller.stop().destroy();
    }

    /**
     * Closes the screens (the main screen ends the process on a logout it hears), logs out of the
     * SDK and drops the app's Bluetooth links as the process end does.
     */
    void leave() throws Exception {
        boolean started = !mStack.isEmpty();
        for (boolean shown = true; !mStack.isEmpty(); shown = false) {
            close(mStack.remove(mStack.size() - 1), shown);
        }
        if (started) {
            sdkLogout();
        }
        BleManager.getInstance().disconnectAll();
        ReflectionHelpers.setStaticField(BleManager.class, "sBleManager", null);
        Thread.sleep(300);
    }

    /**
     * Logs out of the SDK and waits (at most 10 s, on this thread: the closed screens' messages are
     * not run) until its connection thread is idle, when it takes a next login again.
     */
    static void sdkLogout() throws InterruptedException {
        RalvitraSDK.getInstance().userLogout();
        for (int i = 0; i < 100 && sdkState() != 0; i++) {
            Thread.sleep(100);
        }
        assertEquals("the SDK's connection state after logout", 0, sdkState());
    }

    private static int sdkState() {
        return ReflectionHelpers.getField(LanConnectThread.getInstance(), "state");
    }

    void stop() throws Exception {
        leave();
        mCloud.stop();
        ApiServer.stop();
        Thread.sleep(300);
    }

    /** Runs the main looper while the SDK and the stand-ins work on their threads (up to 15 s). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
