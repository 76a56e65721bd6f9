/*
 * Robolectric tests of the home tab in TabsActivity, run against ApiServer, with SignedIn making
 * the signed-in user and posting to the server. One test uploads a seven-hour night for yesterday
 * and reads the server's daily summary. It then checks that the header's score, duration and time
 * range match that summary. The other test checks the article list's paging and pull-to-refresh.
 * Each test builds TabsActivity through the controller in mMain, so the @After method can take it
 * down.
 */
package com.obvera.mh.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvera.mh.R;
import com.obvera.mh.SignedIn;
import com.obvera.mh.ui.activity.TabsActivity;
import com.obvera.stand.api.ApiServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SleepInfoFragmentTest {

    /**
     * Set by each test when it builds TabsActivity; closeMainScreen takes it through pause, stop
     * and destroy.
     */
    private ActivityController<TabsActivity> mMain;

    @After
    public void closeMainScreen() {
        // left resumed, the main screen would end the run on a later test's logout
        mMain.pause().stop().destroy();
    }

    @Test
    public void yesterdaysSummaryShowsInTheHomeHeader() throws Exception {
        int userId = SignedIn.user();
        String api = ApiServer.start();
        // Yesterday is now minus 86,400,000 ms, formatted as yyyy-MM-dd.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        // The night starts at 23:00 yesterday, converted to seconds.
        uploadNight(api, userId, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(day + " 23:00").getTime() / 1000);
        // The summary is read after the upload, so the expected values are the server's own.
        JSONObject summary = SignedIn.post(api + "report-daily/summary", "day=" + day + "&user_id=" + userId).getJSONObject("data");

        mMain = Robolectric.buildActivity(TabsActivity.class).setup();
        // The first fragment in the activity's manager is taken as the home tab.
        View home = mMain.get().getSupportFragmentManager().getFragments().get(0).getView();
        TextView score = (TextView) home.findViewById(R.id.score_view);
        // Waits until the score view is visible and filled.
        SignedIn.await(() -> score.isShown() && score.getText().length() > 0);
        assertEquals(summary.getString("score"), score.getText().toString());
        int minutes = summary.getIntValue("sleep_duration_minute");
        // The duration reads hours and the minutes left over: 425 minutes gives "7h 5min".
        assertEquals(minutes / 60 + "h " + minutes % 60 + "min", ((TextView) home.findViewById(R.id.sleep_duration_view)).getText().toString());
        // The range is the start and end times joined by a spaced en dash.
        assertEquals(summary.getString("sleep_time") + " – " + summary.getString("sleep_time_end"),
                ((TextView) home.findViewById(R.id.sleep_range_view)).getText().toString());
    }

    /** Seven hours on the pillow from start (seconds), uploaded and processed as the app's sync does. */
    private static void uploadNight(String api, int userId, long start) throws Exception {
        JSONArray classic = new JSONArray();
        // 420 samples, one a minute.
        for (int i = 0; i < 7 * 60; i++) {
            JSONObject as = new JSONObject();
            // The cast truncates 8·sin(i/20), so heart rate stays between 52 and 68.
            as.put("HData", 60 + (int) (8 * Math.sin(i / 20.0)));
            as.put("BData", 14);
            // SN_PW goes up by one every 45 samples, from 0 to 9.
            as.put("SN_PW", i / 45);
            JSONObject sample = new JSONObject();
            sample.put("timestamp", start + i * 60);
            sample.put("as", as);
            classic.add(sample);
        }
        JSONObject report = new JSONObject();
        report.put("user_id", String.valueOf(userId));
        report.put("classic", classic);
        // The single report is sent as a one-element JSON array.
        SignedIn.uploadNights(api, JSON.toJSONString(new Object[]{report}));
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
        // Position 2 is the first article row, right after the two header rows.
        assertEquals("Heart rate during sleep", SignedIn.text(list, 2, R.id.title_view));
        assertEquals("0", SignedIn.text(list, 2, R.id.collect_count_view));
        assertEquals("29 days ago", SignedIn.text(list, 2, R.id.different_view));
        assertEquals(R.drawable.uncollect_white, collectIcon(list));

        // pull down to refresh: page 1 again, with what changed on the server since
        SignedIn.post(ApiServer.start() + "article/collect", "article_id=23");
        pull(list);
        SignedIn.await(() -> "1".equals(SignedIn.text(list, 2, R.id.collect_count_view)));
        assertEquals(R.drawable.collect_white, collectIcon(list));
        // The refresh replaces page 1 rather than adding to it.
        assertEquals(2 + 10 + 1, list.getAdapter().getItemCount());

        // scrolling to the end loads page 2, the last two
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Page 2 adds two articles, giving 2 + 12 + 1 = 15 items, so the last article is at
        // position 13.
        SignedIn.await(() -> list.getAdapter().getItemCount() == 2 + 12 + 1);
        assertEquals("Why a regular bedtime matters", SignedIn.text(list, 13, R.id.title_view));
        assertEquals("1 months ago", SignedIn.text(list, 13, R.id.different_view));
    }

    /** The saved icon of the first article row. */
    private static int collectIcon(RecyclerView list) {
        // getCreatedFromResId gives the resource the ImageView's drawable was loaded from.
        return shadowOf(((ImageView) SignedIn.row(list, 2).findViewById(R.id.collect_view)).getDrawable()).getCreatedFromResId();
    }

    private static void pull(RecyclerView list) {
        // All the events share this one down and event time.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Ten moves drag the finger from y = 150 to 600 in 50 px steps, straight down from the
        // touch at 100.
        for (int y = 150; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The release at 600 ends the drag where the last move left it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }
}
