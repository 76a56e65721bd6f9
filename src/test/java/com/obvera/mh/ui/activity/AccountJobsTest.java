package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.obvera.mh.R;
import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.model.RegisterResult;
import com.obvera.mh.ui.fragment.LoginFragment;
import com.obvera.mh.ui.fragment.RegisterFragment;
import com.obvera.mh.ui.fragment.UserSettingFragment;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.stand.api.ApiServer;
import com.obvera.stand.iot.IotCloud;

import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from the screen a user starts it on, against the API and IoT cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static int sNext = 0;
    private final List<ActivityController<?>> mScreens = new ArrayList<>();
    private Application mApp;
    private IotCloud mCloud;

    @Before
    public void startStandIns() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mCloud = new IotCloud().start();
        ApiServer.start();
        ApiServer.linkIot(mCloud::addUser);
    }

    @After
    public void stopStandIns() throws Exception {
        endRun();
        mCloud.stop();
        ApiServer.stop();
        System.clearProperty("obvera.share.user.id");
    }

    @Test
    public void registerWithAMobileNumber() throws Exception {
        register("139" + String.format("%08d", sNext++));
    }

    @Test
    public void registerWithAnEmailAddress() throws Exception {
        register("sam" + sNext++ + "@example.com");
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStaysOnLogin() throws Exception {
        String mobile = account("12345678");
        LoginAndRegisterActivity login = startApp(LoginAndRegisterActivity.class);
        fragment(login, LoginFragment.class).performLogin(mobile, "87654321");
        waitFor(() -> mApp.getString(R.string.login_id_and_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void thirdPartyLogInReachesTheMainScreen() throws Exception {
        System.setProperty("obvera.share.user.id", "tw-" + sNext++);
        System.setProperty("obvera.share.user.name", "Robin");
        LoginAndRegisterActivity login = startApp(LoginAndRegisterActivity.class);
        login.findViewById(R.id.twitter_view).performClick();
        // a first sign-in sets up the profile, the name taken from the service
        Activity profile = next(UserInfoActivity.class);
        assertEquals("Robin", ((EditText) profile.findViewById(R.id.name_view)).getText().toString());
        profile.findViewById(R.id.confirm_btn).performClick();
        next(TabsActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithACode() throws Exception {
        String mobile = account("12345678");
        LoginAndRegisterActivity login = startApp(LoginAndRegisterActivity.class);
        login.findViewById(R.id.forget_view).performClick();
        Activity forget = next(ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.edit_user_id_view)).setText(mobile);
        forget.findViewById(R.id.next_step_btn).performClick();
        Activity verify = next(VerifyRegisterActivity.class);
        // the account's registration code came first: wait for the new one
        String registration = ApiServer.lastMessage(mobile);
        verify.findViewById(R.id.resend_btn).performClick();
        waitFor(() -> !registration.equals(ApiServer.lastMessage(mobile)));
        ((EditText) verify.findViewById(R.id.et_code)).setText(code(mobile));
        verify.findViewById(R.id.perform_btn).performClick();
        Activity reset = next(ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.edit_pwd_view)).setText("newsecret1");
        reset.findViewById(R.id.perform_btn).performClick();
        waitFor(() -> reset.findViewById(R.id.success_view_stub) == null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        login = next(LoginAndRegisterActivity.class);

        fragment(login, LoginFragment.class).performLogin(mobile, "12345678");
        waitFor(() -> mApp.getString(R.string.login_id_and_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        fragment(login, LoginFragment.class).performLogin(mobile, "newsecret1");
        next(TabsActivity.class);
    }

    @Test
    public void logOutFromSettingsThenTheNextStartOpensLogin() throws Exception {
        TabsActivity tabs = loggedIn();
        tabs.findViewById(R.id.dock_user_view).performClick();
        fragment(tabs, UserSettingFragment.class).getView().findViewById(R.id.logout_btn).performClick();
        next(LoginAndRegisterActivity.class);
        assertTrue(tabs.isFinishing());
        startApp(LoginAndRegisterActivity.class);
    }

    @Test
    public void repeatLoginPushForcesLogOut() throws Exception {
        TabsActivity tabs = loggedIn();
        // JPush hands a custom message to the app as this broadcast: another login named this phone
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(mApp.getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"action\":\"repeat_login\",\"mobile_device\":\"" + MUtil.getPhoneDeviceId(mApp) + "\"}");
        mApp.sendBroadcast(push);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginAndRegisterActivity.class);
        assertTrue(tabs.isFinishing());
    }

    /** Register tab → account checked → code → registered → logged in → first profile → main screen. */
    private void register(String account) throws Exception {
        LoginAndRegisterActivity login = startApp(LoginAndRegisterActivity.class);
        View tab = fragment(login, RegisterFragment.class).getView();
        ((EditText) tab.findViewById(R.id.edit_user_id_view)).setText(account);
        ((EditText) tab.findViewById(R.id.edit_pwd_view)).setText("secret123");
        tab.findViewById(R.id.perform_btn).performClick();
        Activity verify = next(VerifyRegisterActivity.class);
        verify.findViewById(R.id.resend_btn).performClick();
        waitFor(() -> ApiServer.lastMessage(account) != null);
        ((EditText) verify.findViewById(R.id.et_code)).setText(code(account));
        verify.findViewById(R.id.perform_btn).performClick();
        waitFor(() -> verify.findViewById(R.id.register_success_view_stub) == null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(verify.isFinishing());
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        Activity profile = next(UserInfoActivity.class);
        assertEquals(24, profile.getIntent().getIntExtra("enter_flag", 0));
        ((EditText) profile.findViewById(R.id.name_view)).setText("Sam");
        profile.findViewById(R.id.confirm_btn).performClick();
        next(TabsActivity.class);
    }

    /** Starts the app from its launcher screen, help already seen, and returns the screen it opens. */
    private <T extends Activity> T startApp(Class<T> expected) throws Exception {
        shadowOf(mApp).grantPermissions(mApp.getPackageManager()
                .getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        SpUtils.put("is_not_first_launch", true);
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // a new start: what the last run opened is gone
        }
        mScreens.add(Robolectric.buildActivity(StartPageActivity.class).setup());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return next(expected);
    }

    /**
     * The app's process ends: its screens close and the SDK is left idle, as a new process finds
     * it (the loading dialog, the SDK and its listeners live on in static fields otherwise).
     */
    private void endRun() throws Exception {
        MUtil.resetLoadingDialog();
        for (ActivityController<?> screen : mScreens) {
            screen.close();
        }
        mScreens.clear();
        MainScreen.sdkLogout();
    }

    /** An account on the stand-ins, logged in from the login screen: the main screen. */
    private TabsActivity loggedIn() throws Exception {
        String mobile = account("12345678");
        fragment(startApp(LoginAndRegisterActivity.class), LoginFragment.class).performLogin(mobile, "12345678");
        return next(TabsActivity.class);
    }

    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Waits up to 10 s for the app to start this screen and opens it; screens started on the way are
     * passed over (the main screen opens the device list when no device is bound).
     */
    private <T extends Activity> T next(Class<T> cls) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null
                && cls.getName().equals(started[0].getComponent().getClassName()));
        ActivityController<T> screen = Robolectric.buildActivity(cls, started[0]).setup();
        mScreens.add(screen);
        return screen.get();
    }

    /**
     * Idles the main looper until the condition holds, for at most 10 s (HTTP calls run on other
     * threads, the SDK's socket thread opens a connection on its next tick, up to 2 s away);
     * screens that finished are destroyed on the way, as the system does.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            for (int i = mScreens.size() - 1; i >= 0; i--) {
                if (mScreens.get(i).get().isFinishing()) {
                    mScreens.remove(i).close();
                }
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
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

    /** A new mobile account on the stand-ins with its profile set up, as after a first login. */
    private String account(String password) {
        String mobile = "139" + String.format("%08d", sNext++);
        ServiceStore server = AppClient.retrofit().create(ServiceStore.class);
        server.sendMobileCode(MUtil.getUserAgent(), null, mobile, "regist").toBlocking().first();
        RegisterResult account = server.registerWithMobile(MUtil.getUserAgent(), null, mobile, password, code(mobile))
                .toBlocking().first();
        server.modifyUser(MUtil.getUserAgent(), "session_id=" + account.data.session_id, null, "Sam", "0",
                "170", "cm", "60", "kg", "1990-01-01").toBlocking().first();
        return mobile;
    }
}
