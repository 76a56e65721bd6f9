/*
 * Checks that a push broadcast the way JPush delivers it, with action chunyu in its extra, makes
 * two marks visible on a signed-in user's main screen: the dock's report mark and a mark in the
 * second fragment's view.
 */
package com.obvera.mh.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.obvera.mh.R;
import com.obvera.mh.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsMarkTest {

    private ActivityController<TabsActivity> mMain;

    @After
    public void closeMainScreen() {
        // left resumed, the main screen would end the run on a later test's logout
        mMain.pause().stop().destroy();
    }

    @Test
    public void aNewsPushShowsTheReportTabsMark() throws Exception {
        SignedIn.user();
        mMain = Robolectric.buildActivity(TabsActivity.class).setup();
        TabsActivity tabs = mMain.get();
        View mark = tabs.findViewById(R.id.dock_sleep_report_mark_view);
        // The second fragment the tabs manage holds the other mark.
        View reportMark = tabs.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.chunyu_news_mark_view);
        assertEquals(View.GONE, mark.getVisibility());

        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.obvera.mh")
                .setPackage("com.obvera.mh").putExtra(JPushInterface.EXTRA_EXTRA, "{\"action\":\"chunyu\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Runs the broadcast's receivers and what they post, so the marks are updated before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(View.VISIBLE, reportMark.getVisibility());
    }
}
