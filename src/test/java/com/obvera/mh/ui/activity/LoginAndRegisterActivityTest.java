/*
 * Registers an account on the API server by mobile number, using the code the server sent, and
 * fills in its profile. It then signs in through the start and login screens and expects the main
 * screen to open. Before each test the API server and the IoT cloud are started, and the cloud's
 * addUser is handed to the API server. Afterwards the login screen is torn down, the SDK user is
 * logged out, and both servers are stopped, in that order.
 */
package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.obvera.mh.R;
import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.model.RegisterResult;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.stand.api.ApiServer;
import com.obvera.stand.iot.IotCloud;
import com.ralvitra.sdk.connect.RalvitraSDK;

import java.util.concurrent.TimeUnit;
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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterActivityTest {

    private IotCloud mCloud;
    /**
     * Set in the test and destroyed in stopServers.
     */
    private ActivityController<LoginAndRegisterActivity> mLogin;

    @Before
    public void startServers() throws Exception {
        ApiServer.start();
        mCloud = new IotCloud().start();
        ApiServer.linkIot(mCloud::addUser);
    }

    @After
    public void stopServers() throws Exception {
        // the login screen's SDK listener goes with it
        mLogin.pause().stop().destroy();
        // Logged out after the screen is destroyed and before the cloud stops.
        RalvitraSDK.getInstance().userLogout();
        mCloud.stop();
        ApiServer.stop();
    }

    @Test
    public void logInWithAnAccountRegisteredOnTheServerReachesTheMainScreen() throws Exception {
        // registered by mobile with the code the server sent, profile filled in
        ServiceStore server = AppClient.retrofit().create(ServiceStore.class);
        // toBlocking().first() waits for each call's first answer, so each step has finished
        // before the next one starts.
        server.sendMobileCode(MUtil.getUserAgent(), null, "13700000003", "regist").toBlocking().first();
        // The code is the first run of six digits in the last message the server sent to that
        // number.
        Matcher code = Pattern.compile("\\d{6}").matcher(ApiServer.lastMessage("13700000003"));
        code.find();
        RegisterResult account = server.registerWithMobile(MUtil.getUserAgent(), null, "13700000003",
                "password1", code.group()).toBlocking().first();
        server.modifyUser(MUtil.getUserAgent(), "session_id=" + account.data.session_id, null, "Ann", "0",
                "170", "cm", "60", "kg", "1990-01-01").toBlocking().first();

        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app's manifest requests before the start page runs.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Marks the app as launched before, so the start page goes on to the login screen.
        SpUtils.put("is_not_first_launch", true);
        ActivityController<StartPageActivity> start = Robolectric.buildActivity(StartPageActivity.class).setup();
        // One second of main-looper time lets the start page start its next activity, which is
        // read as the login intent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent login = shadowOf(app).getNextStartedActivity();
        // finished: gone, with its own login listener, as on a phone
        start.pause().stop().destroy();
        mLogin = Robolectric.buildActivity(LoginAndRegisterActivity.class, login).setup();
        LoginAndRegisterActivity activity = mLogin.get();
        ((EditText) activity.findViewById(R.id.edit_user_id_view)).setText("13700000003");
        ((EditText) activity.findViewById(R.id.edit_pwd_view)).setText("password1");
        activity.findViewById(R.id.perform_btn).performClick();

        // Polls up to 200 times at 50 ms each, about 10 seconds, idling the main looper every
        // time, until the login has started an activity. The sleep lets real time pass for the
        // sign-in.
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        // The activity started must be the main screen.
        assertEquals(TabsActivity.class.getName(), next.getComponent().getClassName());
    }
}
