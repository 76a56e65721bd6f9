/*
 * Checks the launch screen in two cases. On a first start it waits a moment, opens the help pages
 * and finishes itself, and the last help page leads on to login. Started while the app's task is
 * already running, it finishes at once and opens nothing. Each test runs the API server and IoT
 * cloud and grants every requested permission beforehand.
 */
package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.stand.api.ApiServer;
import com.obvera.stand.iot.IotCloud;

import java.util.concurrent.TimeUnit;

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
public class StartPageActivityTest {

    /**
     * Kept so teardown can stop the cloud it started.
     */
    private IotCloud mCloud;

    @Before
    public void setUp() throws Exception {
        // Both servers start before any screen does, and teardown stops them in reverse order.
        ApiServer.start();
        mCloud = new IotCloud().start();
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the app's manifest requests is granted before the start page opens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        mCloud.stop();
        ApiServer.stop();
    }

    @Test
    public void firstStartShowsTheHelpPagesThenTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<StartPageActivity> start = Robolectric.buildActivity(StartPageActivity.class).setup();
        // The main looper's clock moves on one second so delayed work from the start page runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(start.get().isFinishing());
        // finished: gone, with its SDK login listener, as on a phone
        start.pause().stop().destroy();

        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        View launchBtn = helpActivity.findViewById(R.id.launch_btn);
        // On a first run the start button appears only on the last page, index 3.
        assertEquals(View.INVISIBLE, launchBtn.getVisibility());
        ((ViewPager) helpActivity.findViewById(R.id.view_page)).setCurrentItem(3);
        assertEquals(View.VISIBLE, launchBtn.getVisibility());
        launchBtn.performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(helpActivity.isFinishing());
    }

    @Test
    public void aStartOverTheRunningAppClosesItselfAndOpensNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<StartPageActivity> start = Robolectric.buildActivity(StartPageActivity.class);
        // Marked as not its task's root before setup, so the screen sees itself started on top of
        // a running app.
        shadowOf(start.get()).setIsTaskRoot(false);
        start.setup();
        assertTrue(start.get().isFinishing());
        start.pause().stop().destroy();
        // Two seconds covers the delay that led on to help in the other test, so a late start
        // would be recorded here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
