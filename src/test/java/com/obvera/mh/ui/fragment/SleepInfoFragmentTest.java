package com.obvera.mh.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.obvera.mh.R;
import com.obvera.mh.SignedIn;
import com.obvera.mh.ui.activity.TabsActivity;
import com.obvera.stand.api.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SleepInfoFragmentTest {

    private ActivityController<TabsActivity> mMain;

    @After
    public void closeMainScreen() {
        // left resumed, the main screen would end the run on a later test's logout
        mMain.pause().stop().destroy();
    }

    @Test
    public void articleListPagesOnLoadMoreAndRefreshes() throws Exception {
        SignedIn.user();
        mMain = Robolectric.buildActivity(TabsActivity.class).setup();
        TabsActivity tabs = mMain.get();
        RecyclerView list = (RecyclerView) tabs.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.list_view);
        // refresh header, home header, rows, footer; an English locale asks for the English articles
        SignedIn.await(() -> list.getAdapter().getItemCount() == 2 + 10 + 1);
        assertEquals("Heart rate during sleep", SignedIn.text(list, 2, R.id.title_view));
        assertEquals("0", SignedIn.text(list, 2, R.id.collect_count_view));

        // pull down to refresh: page 1 again, with what changed on the server since
        SignedIn.post(ApiServer.start() + "article/collect", "article_id=23");
        pull(list);
        SignedIn.await(() -> "1".equals(SignedIn.text(list, 2, R.id.collect_count_view)));
        assertEquals(2 + 10 + 1, list.getAdapter().getItemCount());

        // scrolling to the end loads page 2, the last two
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        SignedIn.await(() -> list.getAdapter().getItemCount() == 2 + 12 + 1);
        assertEquals("Why a regular bedtime matters", SignedIn.text(list, 13, R.id.title_view));
    }

    private static void pull(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }
}
