package com.obvera.mh.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvera.mh.R;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.ui.activity.TabsActivity;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;
import com.obvera.mh.view.chartView.DayTextView;
import com.obvera.stand.api.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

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

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String mBase;
    private String mSession;
    private int mUserId;
    private ActivityController<TabsActivity> mController;
    private SleepReportFragment mReport;

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void dayPageShowsTheNightUploadedForThatDayAndTheEmptyStateForADayWithout() throws Exception {
        String day = day(-1);
        login();
        uploadNight(mUserId, day, 0);
        openReportTab();
        SleepReportDayFragment page = page(SleepReportDayFragment.class);
        SleepFragment sleep = page(SleepFragment.class);

        JSONObject summary = daily("summary", day, mUserId);
        awaitText(sleep, R.id.tv_sleep_time, summary.getString("sleep_time"));
        awaitText(sleep, R.id.tv_wake_up_time, summary.getString("wake_up_time"));
        float deep = daily("get-radar-map", day, mUserId).getIntValue("deep") * 0.01f;
        View radar = page(RadarFragment.class).getView().findViewById(R.id.radar_fragment_day);
        assertTrue(await(() -> ReflectionHelpers.<float[]>getField(radar, "values")[0] == deep));
        awaitText(page, R.id.tv_deep_sleep_percent, daily("sleep-cycle", day, mUserId).getJSONObject("deep").getString("percent") + "%");
        awaitText(page, R.id.tv_avg_heart_rate, daily("body-sign-heartrate", day, mUserId).getString("heartbeat_avg"));
        awaitText(page, R.id.tv_breath_rate, daily("body-sign-breathrate", day, mUserId).getString("breathrate_avg"));
        awaitText(page, R.id.tv_snore_count, daily("get-snore-cycle", day, mUserId).getString("snore_num"));
        awaitText(page, R.id.tv_body_move, daily("body-sign-body-move", day, mUserId).getString("body_move"));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.sleep_cycle_chart_view).getVisibility());

        page.getView().findViewById(R.id.rl_chunyu_advice_contain).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sleep_len_content_view) != null));
        String advice = get("report-daily/get-chunyu-text-by-report", "day", day, "user_id", "" + mUserId, "language", "English")
                .getString("sleep_len");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(advice, ((TextView) dialog.findViewById(R.id.sleep_len_content_view)).getText().toString());
        dialog.findViewById(R.id.close_view).performClick();

        // the day before has no night: every section shows the app's empty state
        mReport.getView().findViewById(R.id.report_previous_view).performClick();
        assertEquals(day(-2), text(mReport, R.id.report_date_view));
        for (int id : new int[]{R.id.tv_avg_heart_rate, R.id.tv_breath_rate, R.id.tv_snore_count, R.id.tv_body_move}) {
            awaitText(page, id, "--");
        }
        awaitText(sleep, R.id.tv_sleep_time, "--");
        for (int id : new int[]{R.id.sleep_cycle_chart_no_data_view, R.id.heart_rate_chart_no_data_view,
                R.id.breath_rate_chart_no_data_view, R.id.snore_chart_no_data_view}) {
            assertEquals(View.VISIBLE, page.getView().findViewById(id).getVisibility());
        }
        page.getView().findViewById(R.id.rl_chunyu_advice_contain).performClick();
        assertEquals(page.getString(R.string.sleep_report_chunyu_advice_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthCalendarOnTheDayPageShowsScoresAndOpensThePickedDay() throws Exception {
        // the last day of the month before yesterday's, reached with the calendar's back arrow
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.add(Calendar.DAY_OF_MONTH, -c.get(Calendar.DAY_OF_MONTH));
        String picked = DAY.format(c.getTime());
        login();
        uploadNight(mUserId, day(-1), 0);
        uploadNight(mUserId, picked, 7);
        openReportTab();

        mReport.getView().findViewById(R.id.report_calendar_view).performClick();
        int score = daily("summary", day(-1), mUserId).getIntValue("score");
        assertTrue(await(() -> dayItem(day(-1)) != null && dayItem(day(-1)).getScore() == score));
        assertEquals(-1, dayItem(day(-2)).getScore());

        calendarDialog().findViewById(R.id.aiv_previous).performClick();
        int pickedScore = daily("summary", picked, mUserId).getIntValue("score");
        assertTrue(await(() -> dayItem(picked) != null && dayItem(picked).getScore() == pickedScore));
        Dialog dialog = calendarDialog();
        dayItem(picked).performClick();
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
        String month = DAY.format(c.getTime()).substring(0, 7);
        login();
        for (int d = 9; d <= 11; d++) {
            uploadNight(mUserId, String.format("%s-%02d", month, d), d);
        }
        openReportTab();
        TabLayout tabs = (TabLayout) mReport.getView().findViewById(R.id.report_tab_view);
        ViewPager pager = (ViewPager) mReport.getView().findViewById(R.id.report_view_pager);
        SleepReportDayFragment dayPage = page(SleepReportDayFragment.class);

        SleepReportMonthFragment monthPage = page(SleepReportMonthFragment.class);
        tabs.getTabAt(SleepReportFragment.PAGE_MONTH).select();
        mReport.getView().findViewById(R.id.report_previous_view).performClick();
        assertEquals(month, text(mReport, R.id.report_date_view));
        awaitText(monthPage, R.id.tv_avg_score, monthly("summary", month).getString("score_avg"));
        awaitText(monthPage, R.id.tv_avg_heart_rate, monthly("heartrate", month).getString("heartrate_avg") + " " + monthPage.getString(R.string.text_avg_unit));
        awaitText(monthPage, R.id.tv_avg_body_move, monthly("body-move", month).getString("body_move_avg") + " " + monthPage.getString(R.string.text_body_unit_1));
        item(monthPage.getView(), R.id.month_evaluate_item, month + "-10").performClick();
        assertEquals(SleepReportFragment.PAGE_DAY, pager.getCurrentItem());
        assertEquals(month + "-10", text(mReport, R.id.report_date_view));
        awaitText(dayPage, R.id.tv_avg_heart_rate, daily("body-sign-heartrate", month + "-10", mUserId).getString("heartbeat_avg"));

        // the week holding the 10th; another of its nights is clicked
        SleepReportWeekFragment weekPage = page(SleepReportWeekFragment.class);
        tabs.getTabAt(SleepReportFragment.PAGE_WEEK).select();
        String[] week = text(mReport, R.id.report_date_view).split(" ~ ");
        awaitText(weekPage, R.id.tv_avg_score, weekly("summary", week).getString("score_avg"));
        awaitText(weekPage, R.id.tv_avg_body_move, weekly("body-move", week).getString("body_move_avg") + " " + weekPage.getString(R.string.text_body_unit_1));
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
        call("user/edit", "nick", "Me");
        int ann = call("sub-user/create", "nick", "Ann").getJSONObject("data").getIntValue("id");
        uploadNight(ann, day, 9);
        openReportTab();
        RecyclerView strip = (RecyclerView) mReport.getView().findViewById(R.id.score_user_list_view);
        assertTrue(await(() -> strip.getChildCount() == 2));

        JSONArray scores = read(open("report-daily/get-sub-user-score", "?day=" + day + "&type=0")).getJSONArray("data");
        Object annScore = scores.stream().filter(o -> ((JSONObject) o).getIntValue("id") == ann).findFirst().get();
        View annRow = row(strip, "Ann");
        assertEquals(((JSONObject) annScore).getString("score"), text(annRow, R.id.evaluate_score_view));
        assertEquals(View.GONE, row(strip, "Me").findViewById(R.id.evaluate_score_view).getVisibility());

        annRow.performClick();
        assertEquals(ann, mReport.getSelectUserId());
        awaitText(page(SleepReportDayFragment.class), R.id.tv_avg_heart_rate,
                daily("body-sign-heartrate", day, ann).getString("heartbeat_avg"));

        // the own row asks for a sync (no report yet); with no pillow in reach the app says so
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        row(strip, "Me").findViewById(R.id.btn_sync_report).performClick();
        assertEquals(mUserId, mReport.getSelectUserId());
        assertEquals(mReport.getString(R.string.text_device_not_online), ShadowToast.getTextOfLatestToast());
    }

    // ---- the run: account, nights, main screen ----

    private void login() throws Exception {
        mBase = ApiServer.start();
        // as in a new process: the app builds its HTTP client for the address set now
        ReflectionHelpers.setStaticField(AppClient.class, "retrofit", null);
        String mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
        call("user/send-mobile-code", "mobile", mobile, "type", "regist");
        String code = ApiServer.lastMessage(mobile).replaceAll("\\D+", " ").trim().split(" ")[0];
        call("user/regist-mobile", "mobile", mobile, "code", code, "password", "secret1");
        LoginResult.Data data = call("user/login", "loginname", mobile, "password", "secret1")
                .getJSONObject("data").toJavaObject(LoginResult.Data.class);
        // what the app's login stores
        SpUtils.put("session_ID", data.session_id);
        SpUtils.put("is_not_first_launch", true);
        MUtil.saveUserData(data, mobile, "secret1");
        mSession = data.session_id;
        mUserId = data.user_id;
    }

    private void openReportTab() {
        mController = Robolectric.buildActivity(TabsActivity.class).setup();
        mController.get().findViewById(R.id.dock_report_view).performClick();
        mReport = page(SleepReportFragment.class);
        idle();
    }

    /**
     * A night of pillow samples from 22:00 (plus shift minutes) on day, one a minute for eight
     * hours, in the app's report-file form, put through the upload endpoints as the app does.
     */
    private void uploadNight(int userId, String day, int shift) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(DAY.parse(day));
        c.set(Calendar.HOUR_OF_DAY, 22);
        int start = (int) (c.getTimeInMillis() / 1000) + shift * 60;
        JSONArray classic = new JSONArray();
        for (int i = 0; i < 480; i++) {
            boolean off = i >= 250 && i < 256;
            boolean snore = i >= 200 && i < 210 + shift;
            JSONObject as = new JSONObject();
            as.put("HData", off ? 0 : i < 20 ? 74 : 60 + (int) Math.round(7 * Math.sin(2 * Math.PI * i / (90 + shift))));
            as.put("BData", off ? 0 : 14 + (i % 90 < 45 ? 1 : 0));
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
        JSONObject up = get("user/get-upload-file-token", "type", "2");
        HttpURLConnection q = (HttpURLConnection) new URL(mBase.replace("2.1/", "")).openConnection();
        q.setDoOutput(true);
        q.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        String form = "--b0\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + up.getString("token")
                + "\r\n--b0\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + up.getString("filename")
                + "\r\n--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"night.json\"\r\n\r\n["
                + night.toJSONString() + "]\r\n--b0--\r\n";
        try (OutputStream out = q.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        read(q);
        call("report/deal-classic-data-file", "job_id", up.getString("job_id"));
    }

    // ---- HTTP to the stand-in (as the logged-in account) ----

    private JSONObject call(String path, String... form) throws Exception {
        HttpURLConnection c = open(path, "");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(query(form).getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private JSONObject get(String path, String... query) throws Exception {
        return read(open(path, "?" + query(query))).getJSONObject("data");
    }

    private JSONObject daily(String what, String day, int userId) throws Exception {
        return get("report-daily/" + what, "day", day, "user_id", "" + userId);
    }

    private JSONObject weekly(String what, String[] week) throws Exception {
        return get("report-weekly/" + what, "week_start", week[0], "week_end", week[1], "user_id", "" + mUserId);
    }

    private JSONObject monthly(String what, String month) throws Exception {
        return get("report-monthly/" + what, "month", month, "user_id", "" + mUserId);
    }

    private HttpURLConnection open(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(mBase + path + query).openConnection();
        if (mSession != null) {
            c.setRequestProperty("Cookie", "session_id=" + mSession);
        }
        return c;
    }

    private static String query(String... pairs) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            b.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return b.toString();
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject reply = JSON.parseObject(out.toString("UTF-8"));
            assertEquals(c.getURL().getPath(), "", reply.getOrDefault("error", ""));
            return reply;
        }
    }

    // ---- screen helpers ----

    /** Runs what the app posts to the main thread until done holds or 5 s have passed. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
        }
        return true;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T page(Class<T> cls) {
        FragmentManager fm = mReport == null ? mController.get().getSupportFragmentManager() : mReport.getChildFragmentManager();
        for (FragmentManager m : new FragmentManager[]{fm, mController.get().getSupportFragmentManager()}) {
            for (Fragment f : m.getFragments()) {
                if (cls.isInstance(f)) {
                    return cls.cast(f);
                }
            }
        }
        return null;
    }

    private static void awaitText(Fragment f, int id, String expected) throws InterruptedException {
        await(() -> text(f, id).equals(expected));
        assertEquals(expected, text(f, id));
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

    /** The calendar dialog's tile of that date. */
    private static DayTextView dayItem(String date) {
        Dialog dialog = calendarDialog();
        return dialog == null ? null : (DayTextView) item(dialog.findViewById(R.id.sec_month_fragment), R.id.month_evaluate_item, date);
    }

    private static Dialog calendarDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.sec_month_fragment) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The chart item with that id whose date is date. */
    private static View item(View chart, int id, String date) {
        if (chart.getId() == id && (date.equals(chart.getTag())
                || chart instanceof DayTextView && date.equals(((DayTextView) chart).getData()))) {
            return chart;
        }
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
        throw new AssertionError("no row for " + nick);
    }
}
