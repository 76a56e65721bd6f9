package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.obvera.mh.R;
import com.obvera.mh.ui.fragment.LoginFragment;
import com.obvera.mh.util.ActivityCollector;
import com.obvera.mh.util.MUtil;
import com.obvera.stand.api.ApiServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from the screen a user starts it on, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static int sNext = 0;
    private Application mApp;
    private String mApi;

    @Before
    public void startStandIns() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mApi = ApiServer.start();
    }

    @After
    public void closeScreens() {
        // both live on in static fields across tests
        MUtil.resetLoadingDialog();
        ActivityCollector.finishAll();
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStaysOnLogin() throws Exception {
        String mobile = account("12345678");
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        logIn(login, mobile, "87654321");
        waitFor(() -> mApp.getString(R.string.login_id_and_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithACode() throws Exception {
        String mobile = account("12345678");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.edit_user_id_view)).setText(mobile);
        forget.findViewById(R.id.next_step_btn).performClick();
        Activity verify = next(VerifyRegisterActivity.class);
        verify.findViewById(R.id.resend_btn).performClick();
        waitFor(() -> ApiServer.lastMessage(mobile) != null);
        ((EditText) verify.findViewById(R.id.et_code)).setText(code(mobile));
        verify.findViewById(R.id.perform_btn).performClick();
        Activity reset = next(ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.edit_pwd_view)).setText("newsecret1");
        reset.findViewById(R.id.perform_btn).performClick();
        waitFor(() -> reset.findViewById(R.id.success_view_stub) == null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LoginAndRegisterActivity login = (LoginAndRegisterActivity) next(LoginAndRegisterActivity.class);

        logIn(login, mobile, "12345678");
        waitFor(() -> mApp.getString(R.string.login_id_and_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void logIn(LoginAndRegisterActivity login, String account, String password) {
        LoginFragment fragment = fragment(login, LoginFragment.class);
        fragment.performLogin(account, password);
    }

    private static <T extends Fragment> T fragment(LoginAndRegisterActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Waits up to 5 s for the next screen the app starts, and opens it. */
    private Activity next(Class<? extends Activity> cls) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** Idles the main looper until the condition holds, for at most 5 s (HTTP calls run on other threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String code(String address) {
        Matcher m = Pattern.compile("\\d{6}").matcher(ApiServer.lastMessage(address));
        assertTrue(m.find());
        return m.group();
    }

    /** A new mobile account on the stand-in with its profile set up, as after a first login. */
    private String account(String password) throws Exception {
        String mobile = "139" + String.format("%08d", sNext++);
        post("user/send-mobile-code", "mobile=" + mobile + "&type=regist", null);
        String session = post("user/regist-mobile", "mobile=" + mobile + "&password=" + password + "&code=" + code(mobile), null)
                .replaceAll(".*\"session_id\":\"(\\w+)\".*", "$1");
        post("user/edit", "nick=Sam", "session_id=" + session);
        return mobile;
    }

    private String post(String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(mApi + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
