package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvera.mh.R;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.SpUtils;
import com.obvera.stand.api.ApiServer;
import com.obvera.stand.ble.Pillow;
import com.obvera.stand.ble.ShadowPillowAdapter;
import com.obvera.stand.ble.ShadowPillowDevice;
import com.obvera.stand.ble.ShadowPillowGatt;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPillowAdapter.class, ShadowPillowDevice.class, ShadowPillowGatt.class})
public class ConnectBluetoothActivityTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(BleManager.class, "sBleManager", null);
    }

    private static String call(String url, String session, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (session != null) {
            c.setRequestProperty("Cookie", "session_id=" + session);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void addAPillowScansShowsItBindsItOnTheServerAndConnects() throws Exception {
        String api = ApiServer.start();
        // signed in, as the main screen leaves the app
        String session = JSON.parseObject(call(api + "user/third-part-login", null, "platform=wechat&uuid=pillow-owner&nick=Ann"))
                .getJSONObject("data").getString("session_id");
        SpUtils.put("session_ID", session);
        MGlobal.instance().setUserDeviceMap(new LinkedHashMap<>());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Pillow.place("C4:7F:51:0A:2B:3C", "Pillow-2B3C");

        ConnectBluetoothActivity activity = Robolectric.buildActivity(ConnectBluetoothActivity.class).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        RecyclerView list = activity.findViewById(R.id.list_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString().contains("Pillow-2B3C"));

        row.findViewById(R.id.btn_connect).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(BleManager.getInstance().isConnect("C47F510A2B3C"));
        assertTrue(MGlobal.instance().getUserDeviceMap().get("C47F510A2B3C").isOnline);
        assertTrue(call(api + "device/get-user-device", session, null).contains("\"C47F510A2B3C\""));
    }
}
