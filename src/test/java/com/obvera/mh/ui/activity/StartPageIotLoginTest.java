package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvera.mh.R;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.stand.api.ApiServer;
import com.obvera.stand.iot.IotCloud;
import com.obvera.stand.iot.WifiMattress;
import com.ralvitra.sdk.connect.RalvitraSDK;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartPageIotLoginTest {

    private IotCloud mCloud;
    private WifiMattress mMattress;
    private ActivityController<TabsActivity> mTabs;

    @After
    public void stopStandIns() throws Exception {
        // the main screen ends the process on a logout it hears
        mTabs.pause().stop().destroy();
        RalvitraSDK.getInstance().userLogout();
        mMattress.stop();
        mCloud.stop();
        ApiServer.stop();
        Thread.sleep(300);
    }

    @Test
    public void savedSessionLogsIntoTheIotCloudAndTheDeviceListShowsTheBoundMattressOnline() throws Exception {
        String api = ApiServer.start();
        mCloud = new IotCloud().start();
        ApiServer.linkIot(mCloud::addUser);
        api(api + "user/send-mobile-code?type=regist&mobile=13800000001", null);
        String code = ApiServer.lastMessage("13800000001").replaceAll("\\D+", " ").trim().split(" ")[0];
        LoginResult.Data login = JSON.parseObject(api(api + "user/regist-mobile?mobile=13800000001&password=pw&code="
                + code, null).getString("data"), LoginResult.Data.class);
        api(api + "device/bind?type=1&device_id=MH000042", "session_id=" + login.session_id);
        mCloud.bind(login.zc_username, "MH000042");
        mMattress = new WifiMattress(mCloud, "MH000042").start(true);
        SpUtils.put("is_not_first_launch", true);
        SpUtils.put("session_ID", login.session_id);
        MUtil.saveUserData(login, "13800000001", "pw");

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<StartPageActivity> start = Robolectric.buildActivity(StartPageActivity.class).setup();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(TabsActivity.class.getName(), next[0].getComponent().getClassName());
        // finished: gone, with its SDK login listener, as on a phone
        start.pause().stop().destroy();

        mTabs = Robolectric.buildActivity(TabsActivity.class, next[0]).setup();
        TabsActivity tabs = mTabs.get();
        RecyclerView list = tabs.findViewById(R.id.list_view);
        // the row is drawn from the API's device list, its online state from the IoT cloud's
        until(() -> list.getChildCount() > 0 && cover(list.getChildAt(0)) == R.drawable.ic_device_mattress_select_small);
        View row = list.getChildAt(0);
        assertEquals("0042", ((TextView) row.findViewById(R.id.tv_device_number)).getText().toString());
        assertEquals(R.drawable.ic_device_mattress_select_small, cover(row));
    }

    private static int cover(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.device_cover_view)).getDrawable()).getCreatedFromResId();
    }

    private static JSONObject api(String url, String cookie) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Runs the main looper while the SDK and the stand-ins work on their threads. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
