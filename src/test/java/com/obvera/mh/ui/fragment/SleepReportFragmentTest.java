/*
 * Robolectric tests of the report tab. Each test logs in through SignedIn, starts ApiServer and
 * uploads made-up nights with uploadNight. It then builds TabsActivity and taps the dock's report
 * entry. Expected figures are read back from the server's daily, weekly and monthly endpoints
 * through data and its wrappers, and awaitText polls the views until they match. page finds
 * fragments by class, first in the report fragment's child manager and then in the activity's.
 * dialogWith, dayItem, item and row walk dialogs and views for the calendar tiles, chart items and
 * family rows. login must come before uploadNight, since it sets mApi and mUserId, and
 * openReportTab must come before page looks up report pages.
 */
package com.obvera.mh.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvera.mh.R;
import com.obvera.mh.SignedIn;
import com.obvera.mh.ui.activity.TabsActivity;
import com.obvera.mh.view.chartView.DayTextView;
import com.obvera.stand.api.ApiServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The report tab's jobs from the main screen: a logged-in account whose pillow nights were
 * uploaded to the API stand-in, TabsActivity started, the report tab chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepReportFragmentTest {

    /**
     * Formats and parses yyyy-MM-dd dates in the default time zone, for uploads, API queries and
     * date labels.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String mApi;
    private int mUserId;
    private ActivityController<TabsActivity> mController;
    private SleepReportFragment mReport;

    @After
    public void tearDown() {
        // mController stays null when a test fails before openReportTab.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void dayPageShowsTheNightUploadedForThatDayAndTheEmptyStateForADayWithout() throws Exception {
        String day = day(-1);
        login();
        // The night is uploaded before the activity starts, so the tab's first load can see it.
        uploadNight(mUserId, day, 0);
        openReportTab();
        SleepReportDayFragment page = page(SleepReportDayFragment.class);
        SleepFragment sleep = page(SleepFragment.class);

        JSONObject summary = daily("summary", day, mUserId);
        awaitText(sleep, R.id.tv_sleep_time, summary.getString("sleep_time"));
        awaitText(sleep, R.id.tv_wake_up_time, summary.getString("wake_up_time"));
        // The radar view keeps fractions, so the server's percent is scaled: 35 becomes 0.35.
        float deep = daily("get-radar-map", day, mUserId).getIntValue("deep") * 0.01f;
        View radar = page(RadarFragment.class).getView().findViewById(R.id.radar_fragment_day);
        // The radar's values field is private and is read by reflection; index 0 holds deep sleep.
        SignedIn.await(() -> ReflectionHelpers.<float[]>getField(radar, "values")[0] == deep);
        // The deep-sleep percent is shown with a % sign after it.
        awaitText(page, R.id.tv_deep_sleep_percent,
                daily("sleep-cycle", day, mUserId).getJSONObject("deep").getString("percent") + "%");
        awaitText(page, R.id.tv_avg_heart_rate, daily("body-sign-heartrate", day, mUserId).getString("heartbeat_avg"));
        awaitText(page, R.id.tv_breath_rate, daily("body-sign-breathrate", day, mUserId).getString("breathrate_avg"));
        awaitText(page, R.id.tv_snore_count, daily("get-snore-cycle", day, mUserId).getString("snore_num"));
        awaitText(page, R.id.tv_body_move, daily("body-sign-body-move", day, mUserId).getString("body_move"));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.sleep_cycle_chart_view).getVisibility());

        page.getView().findViewById(R.id.rl_chunyu_advice_contain).performClick();
        SignedIn.await(() -> dialogWith(R.id.sleep_len_content_view) != null);
        // The advice is asked for in English, to match the English text the test runs in.
        String advice = data("report-daily/get-chunyu-text-by-report",
                "day=" + day + "&user_id=" + mUserId + "&language=English").getString("sleep_len");
        Dialog dialog = dialogWith(R.id.sleep_len_content_view);
        assertEquals(advice, ((TextView) dialog.findViewById(R.id.sleep_len_content_view)).getText().toString());
        dialog.findViewById(R.id.close_view).performClick();
        // a section's question icon explains it
        page.getView().findViewById(R.id.aiv_day_snore_question).performClick();
        // The explanation dialog is the one holding empty_view, and clicking that view closes it.
        Dialog explain = dialogWith(R.id.empty_view);
        assertEquals(page.getString(R.string.explain_title_snore), ((TextView) explain.findViewById(R.id.title_view)).getText().toString());
        assertEquals(page.getString(R.string.explain_content_snore), ((TextView) explain.findViewById(R.id.content_view)).getText().toString());
        explain.findViewById(R.id.empty_view).performClick();

        // the day before has no night: every section shows the app's empty state
        mReport.getView().findViewById(R.id.report_previous_view).performClick();
        assertEquals(day(-2), text(mReport, R.id.report_date_view));
        for (int id : new int[]{R.id.tv_avg_heart_rate, R.id.tv_breath_rate, R.id.tv_snore_count, R.id.tv_body_move}) {
            // "--" is the empty value for each figure.
            awaitText(page, id, "--");
        }
        awaitText(sleep, R.id.tv_sleep_time, "--");
        for (int id : new int[]{R.id.sleep_cycle_chart_no_data_view, R.id.heart_rate_chart_no_data_view,
                R.id.breath_rate_chart_no_data_view, R.id.snore_chart_no_data_view}) {
            assertEquals(View.VISIBLE, page.getView().findViewById(id).getVisibility());
        }
        page.getView().findViewById(R.id.rl_chunyu_advice_contain).performClick();
        // With no night, tapping the advice gives a toast and no dialog.
        assertEquals(page.getString(R.string.sleep_report_chunyu_advice_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthCalendarOnTheDayPageShowsScoresAndOpensThePickedDay() throws Exception {
        // the last day of the month before yesterday's, reached with the calendar's back arrow
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        // Taking away the day of the month lands on the last day of the month before: if yesterday
        // is the 15th, subtracting 15 days does it.
        c.add(Calendar.DAY_OF_MONTH, -c.get(Calendar.DAY_OF_MONTH));
        String picked = DAY.format(c.getTime());
        login();
        uploadNight(mUserId, day(-1), 0);
        // A shift of 7 moves the start by 7 minutes and changes the waveform periods, so the two
        // nights differ.
        uploadNight(mUserId, picked, 7);
        openReportTab();

        mReport.getView().findViewById(R.id.report_calendar_view).performClick();
        int score = daily("summary", day(-1), mUserId).getIntValue("score");
        // The wait needs the tile to exist and to carry the server's score.
        SignedIn.await(() -> dayItem(day(-1)) != null && dayItem(day(-1)).getScore() == score);
        // A tile for a day with no night holds a score of -1.
        assertEquals(-1, dayItem(day(-2)).getScore());

        // The back arrow shows the month before, where picked lies.
        dialogWith(R.id.sec_month_fragment).findViewById(R.id.aiv_previous).performClick();
        int pickedScore = daily("summary", picked, mUserId).getIntValue("score");
        SignedIn.await(() -> dayItem(picked) != null && dayItem(picked).getScore() == pickedScore);
        Dialog dialog = dialogWith(R.id.sec_month_fragment);
        dayItem(picked).performClick();
        // Picking a tile closes the calendar and sets the report date.
        assertFalse(dialog.isShowing());
        assertEquals(picked, text(mReport, R.id.report_date_view));
        awaitText(page(SleepReportDayFragment.class), R.id.tv_avg_heart_rate,
                daily("body-sign-heartrate", picked, mUserId).getString("heartbeat_avg"));
    }

    @Test
    public void weekAndMonthPagesShowAveragesAndADayClickedOpensThatDay() throws Exception {
        // nights on the 9th to 11th of the month before yesterday's, so the shown days are all past
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.add(Calendar.MONTH, -1);
        // The yyyy-MM of one month before yesterday's month, so its 9th to 11th are all past.
        String month = DAY.format(c.getTime()).substring(0, 7);
        login();
        for (int d = 9; d <= 11; d++) {
            // %02d pads the day, and using d as the shift gives three different nights.
            uploadNight(mUserId, String.format("%s-%02d", month, d), d);
        }
        openReportTab();
        TabLayout tabs = (TabLayout) mReport.getView().findViewById(R.id.report_tab_view);
        ViewPager pager = (ViewPager) mReport.getView().findViewById(R.id.report_view_pager);
        SleepReportDayFragment dayPage = page(SleepReportDayFragment.class);

        SleepReportMonthFragment monthPage = page(SleepReportMonthFragment.class);
        tabs.getTabAt(SleepReportFragment.PAGE_MONTH).select();
        // After the month tab is chosen, previous steps back one month; the assert confirms it
        // lands on month.
        mReport.getView().findViewById(R.id.report_previous_view).performClick();
        assertEquals(month, text(mReport, R.id.report_date_view));
        awaitText(monthPage, R.id.tv_avg_score, monthly("summary", month).getString("score_avg"));
        // Units are string resources added after a space, built once for the month and week
        // checks.
        String perMin = " " + monthPage.getString(R.string.text_avg_unit), times = " " + monthPage.getString(R.string.text_body_unit_1);
        awaitText(monthPage, R.id.tv_avg_heart_rate, monthly("heartrate", month).getString("heartrate_avg") + perMin);
        awaitText(monthPage, R.id.tv_avg_body_move, monthly("body-move", month).getString("body_move_avg") + times);
        // item finds the month chart entry whose tag is that date.
        item(monthPage.getView(), R.id.month_evaluate_item, month + "-10").performClick();
        assertEquals(SleepReportFragment.PAGE_DAY, pager.getCurrentItem());
        assertEquals(month + "-10", text(mReport, R.id.report_date_view));
        awaitText(dayPage, R.id.tv_avg_heart_rate,
                daily("body-sign-heartrate", month + "-10", mUserId).getString("heartbeat_avg"));

        // the week holding the 10th; another of its nights is clicked
        SleepReportWeekFragment weekPage = page(SleepReportWeekFragment.class);
        tabs.getTabAt(SleepReportFragment.PAGE_WEEK).select();
        // The week label "start ~ end" is split into the two dates the weekly queries need.
        String[] week = text(mReport, R.id.report_date_view).split(" ~ ");
        awaitText(weekPage, R.id.tv_avg_score, weekly("summary", week).getString("score_avg"));
        awaitText(weekPage, R.id.tv_avg_body_move, weekly("body-move", week).getString("body_move_avg") + times);
        // The week holds the 10th, so it starts on or before the 10th. If it starts on or before
        // the 9th, the 9th is in it; otherwise it starts on the 10th and the 11th is in it. Both
        // sides are yyyy-MM-dd strings, so the string comparison follows date order.
        String other = month + (week[0].compareTo(month + "-09") <= 0 ? "-09" : "-11");
        item(weekPage.getView(), R.id.week_evaluate_item, other).performClick();
        assertEquals(SleepReportFragment.PAGE_DAY, pager.getCurrentItem());
        assertEquals(other, text(mReport, R.id.report_date_view));
        awaitText(dayPage, R.id.tv_avg_heart_rate, daily("body-sign-heartrate", other, mUserId).getString("heartbeat_avg"));
    }

    @Test
    public void familyScoresChooseWhoseReportIsShownAndSyncAsksForThePillow() throws Exception {
        String day = day(-1);
        login();
        // The own nick is set so row() can find the own row by name.
        data("user/edit", "nick=Me");
        int ann = data("sub-user/create", "nick=Ann").getIntValue("id");
        // Only Ann gets a night, so only her row has a score.
        uploadNight(ann, day, 9);
        openReportTab();
        RecyclerView strip = (RecyclerView) mReport.getView().findViewById(R.id.score_user_list_view);
        // Two rows: the own account and Ann.
        SignedIn.await(() -> strip.getChildCount() == 2);

        JSONArray scores = SignedIn.post(mApi + "report-daily/get-sub-user-score", "day=" + day + "&type=0")
                .getJSONArray("data");
        // No order is assumed in the reply; the entry whose id is Ann's is picked.
        JSONObject annScore = scores.getJSONObject(scores.getJSONObject(0).getIntValue("id") == ann ? 0 : 1);
        View annRow = row(strip, "Ann");
        assertEquals(annScore.getString("score"), text(annRow, R.id.evaluate_score_view));
        // The own account has no night, so its score view is hidden.
        assertEquals(View.GONE, row(strip, "Me").findViewById(R.id.evaluate_score_view).getVisibility());
        // the own row, chosen, is green: its sync hint reads in white
        assertEquals(Color.WHITE, ((TextView) row(strip, "Me").findViewById(R.id.tv_sync_report_hint)).getCurrentTextColor());

        annRow.performClick();
        assertEquals(ann, mReport.getSelectUserId());
        awaitText(page(SleepReportDayFragment.class), R.id.tv_avg_heart_rate,
                daily("body-sign-heartrate", day, ann).getString("heartbeat_avg"));

        // the own row asks for a sync (no report yet); with no pillow in reach the app says so
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        row(strip, "Me").findViewById(R.id.btn_sync_report).performClick();
        // Pressing the own row's sync button also selects the own account again.
        assertEquals(mUserId, mReport.getSelectUserId());
        assertEquals(mReport.getString(R.string.text_device_not_online), ShadowToast.getTextOfLatestToast());
    }

    // ---- the run: account, nights, main screen ----

    private void login() throws Exception {
        mUserId = SignedIn.user();
        // ApiServer.start gives the base URL that each path is appended to.
        mApi = ApiServer.start();
    }

    private void openReportTab() {
        mController = Robolectric.buildActivity(TabsActivity.class).setup();
        // While mReport is still null, page searches only the activity's fragments.
        mController.get().findViewById(R.id.dock_report_view).performClick();
        mReport = page(SleepReportFragment.class);
    }

    /**
     * A night of pillow samples from 22:00 (plus shift minutes) on day, one a minute for eight
     * hours, in the app's report-file form, put through the upload endpoints as the app does.
     */
    private void uploadNight(int userId, String day, int shift) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(DAY.parse(day));
        c.set(Calendar.HOUR_OF_DAY, 22);
        // The start is in seconds, with the shift in minutes added on: a shift of 7 adds 420.
        int start = (int) (c.getTimeInMillis() / 1000) + shift * 60;
        JSONArray classic = new JSONArray();
        for (int i = 0; i < 480; i++) {
            // Minutes 250 to 255 read zero heart and breath rate, as if off the pillow.
            boolean off = i >= 250 && i < 256;
            // Snoring runs from minute 200 up to minute 209 + shift.
            boolean snore = i >= 200 && i < 210 + shift;
            JSONObject as = new JSONObject();
            // Heart rate is 74 for the first 20 minutes, then 60 plus a rounded sine of amplitude
            // 7 with a period of 90 + shift minutes.
            as.put("HData", off ? 0 : i < 20 ? 74 : 60 + (int) Math.round(7 * Math.sin(2 * Math.PI * i / (90 + shift))));
            // Breath rate is 15 for the first 45 minutes of each 90 and 14 for the rest.
            as.put("BData", off ? 0 : 14 + (i % 90 < 45 ? 1 : 0));
            // SN_PW cycles 0 to 3, one step every 40 + shift minutes, and adds 10 every 61st
            // minute (0, 61, 122, …).
            as.put("SN_PW", (i / (40 + shift)) % 4 + (i % 61 == 0 ? 10 : 0));
            as.put("Snore", snore ? 1 : 0);
            as.put("SnoreCount", snore ? 2 : 0);
            JSONObject sample = new JSONObject();
            sample.put("timestamp", start + i * 60);
            sample.put("device_id", "pillow-1");
            sample.put("as", as);
            classic.add(sample);
        }
        JSONObject night = new JSONObject();
        night.put("user_id", String.valueOf(userId));
        night.put("classic", classic);
        // Sent as a one-element JSON array.
        SignedIn.uploadNights(mApi, "[" + night.toJSONString() + "]");
    }

    /** The data of a stand-in reply to the logged-in account, which must be no error. */
    private JSONObject data(String path, String form) throws Exception {
        JSONObject reply = SignedIn.post(mApi + path, form);
        // The error must be the empty string; the path serves as the failure message.
        assertEquals(path, "", reply.getString("error"));
        return reply.getJSONObject("data");
    }

    private JSONObject daily(String what, String day, int userId) throws Exception {
        return data("report-daily/" + what, "day=" + day + "&user_id=" + userId);
    }

    private JSONObject weekly(String what, String[] week) throws Exception {
        return data("report-weekly/" + what, "week_start=" + week[0] + "&week_end=" + week[1] + "&user_id=" + mUserId);
    }

    private JSONObject monthly(String what, String month) throws Exception {
        return data("report-monthly/" + what, "month=" + month + "&user_id=" + mUserId);
    }

    // ---- screen helpers ----

    private static void awaitText(Fragment f, int id, String expected) throws InterruptedException {
        SignedIn.await(() -> text(f, id).equals(expected));
    }

    private <T extends Fragment> T page(Class<T> cls) {
        FragmentManager activity = mController.get().getSupportFragmentManager();
        // Until mReport is set both entries name the activity's manager, so it is simply searched
        // twice.
        FragmentManager report = mReport == null ? activity : mReport.getChildFragmentManager();
        for (FragmentManager m : new FragmentManager[]{report, activity}) {
            for (Fragment f : m.getFragments()) {
                if (cls.isInstance(f)) {
                    return cls.cast(f);
                }
            }
        }
        return null;
    }

    private static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return DAY.format(c.getTime());
    }

    /** The showing dialog that holds this view. */
    private static Dialog dialogWith(int id) {
        // getShownDialogs also lists dialogs already closed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The calendar dialog's tile of that date. */
    private static DayTextView dayItem(String date) {
        Dialog dialog = dialogWith(R.id.sec_month_fragment);
        return dialog == null ? null
                : (DayTextView) item(dialog.findViewById(R.id.sec_month_fragment), R.id.month_evaluate_item, date);
    }

    /** The chart item with that id whose date is date. */
    private static View item(View chart, int id, String date) {
        // A view matches by id together with either its tag or, for a DayTextView, its data.
        if (chart.getId() == id && (date.equals(chart.getTag())
                || chart instanceof DayTextView && date.equals(((DayTextView) chart).getData()))) {
            return chart;
        }
        // Depth-first search; the loop condition stops at views that are not ViewGroups.
        for (int i = 0; chart instanceof ViewGroup && i < ((ViewGroup) chart).getChildCount(); i++) {
            View found = item(((ViewGroup) chart).getChildAt(i), id, date);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(RecyclerView strip, String nick) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            View row = strip.getChildAt(i);
            if (nick.equals(text(row, R.id.user_name_view))) {
                return row;
            }
        }
        // Failing here makes a missing row fail at the lookup rather than later on a null.
        throw new AssertionError("no row for " + nick);
    }
}
