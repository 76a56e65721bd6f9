package com.obvera.mh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.stand.api.ApiServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: a signed-in user on the API stand-in, and waiting for the app's background work. */
public final class AppRun {

    private static int sNext;

    /** Registers a new account on the API stand-in and stores its login as the app's login does. */
    public static LoginResult.Data signIn() throws Exception {
        String api = ApiServer.start();
        String mobile = "137" + String.format("%08d", sNext++);
        get(api + "user/send-mobile-code?type=regist&mobile=" + mobile);
        String code = ApiServer.lastMessage(mobile).replaceAll("\\D*(\\d{6}).*", "$1");
        LoginResult.Data login = JSON.parseObject(get(api + "user/regist-mobile?password=secret1&mobile=" + mobile
                + "&code=" + code)).getObject("data", LoginResult.Data.class);
        SpUtils.put("is_not_first_launch", true);
        SpUtils.put("session_ID", login.session_id);
        MUtil.saveUserData(login, mobile, "secret1");
        return login;
    }

    /**
     * Idles the main looper until the condition holds, for at most 10 s (HTTP calls run on other threads, and
     * the first in a run is slow on a busy machine).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app asked for, which must be of this class. */
    public static Intent next(Class<?> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
