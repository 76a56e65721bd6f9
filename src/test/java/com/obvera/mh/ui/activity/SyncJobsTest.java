/*
 * Drives the report sync from the main screen end to end under Robolectric. Each test places a
 * pillow through MainScreen and Pillow and binds it to a fresh account through the API. start then
 * opens TabsActivity and waits until the BLE link is up and the user check passes. storeLastNight
 * loads the pillow with a night of samples, and sync presses the home fragment's sync button. The
 * tests then watch the pillow's sample count, the local table of report files not yet uploaded
 * (rows), toasts, dialogs and the server's own answers. boundDaysAgo ages the binding inside
 * ApiServer, so setUp has to run before any of this.
 */
package com.obvera.mh.ui.activity;

import static com.obvera.mh.ui.activity.MainScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.logic.db.DbUtil;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.model.ReportFileTable;
import com.obvera.mh.ui.fragment.SleepInfoFragment;
import com.obvera.mh.ui.fragment.SleepReportDayFragment;
import com.obvera.mh.ui.fragment.SleepReportFragment;
import com.obvera.stand.api.ApiServer;
import com.obvera.stand.ble.Pillow;
import com.obvera.stand.ble.ShadowPillowAdapter;
import com.obvera.stand.ble.ShadowPillowDevice;
import com.obvera.stand.ble.ShadowPillowGatt;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The report sync jobs from the main screen, with the API and pillow stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPillowAdapter.class, ShadowPillowDevice.class, ShadowPillowGatt.class})
public class SyncJobsTest {

    // Device id for the bind and set-side calls and the connection check; it is the address placed
    // in setUp, written without colons.
    private static final String PILLOW = "C47F510A2B3C";
    private MainScreen mRun;
    private Pillow mPillow;
    private String mUserId;
    // Login of the account made last; synced() and the heart-rate query post as this account.
    private LoginResult.Data mLogin;

    @Before
    public void setUp() throws Exception {
        mRun = new MainScreen();
        // Bluetooth is on before the pillow is placed, so start can connect to it.
        mRun.bluetoothOn();
        mPillow = Pillow.place("C4:7F:51:0A:2B:3C", "Pillow-2B3C");
    }

    @After
    public void tearDown() throws Exception {
        mRun.stop();
    }

    /** The main screen of an account sleeping on the left of its pillow, the pillow connected. */
    private TabsActivity start(String name) throws Exception {
        // The login is both kept in mLogin and used here, and the user id set next is what rows()
        // queries by.
        LoginResult.Data login = mLogin = mRun.account(name);
        mUserId = String.valueOf(login.user_id);
        mRun.api("device/bind?type=2&device_id=" + PILLOW, login);
        mRun.api("device/set-side?side=left&device_id=" + PILLOW + "&user_id=" + mUserId, login);
        TabsActivity tabs = mRun.start(login);
        // The wait also needs checkUserOnDevice, which is why the side is set before the screen
        // starts.
        until(() -> BleManager.getInstance().isConnect(PILLOW) && tabs.checkUserOnDevice());
        return tabs;
    }

    /** Last night: from 22:00 yesterday, one sample every 5 minutes for 8 hours. */
    private void storeLastNight() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 22);
        c.set(Calendar.MINUTE, 0);
        // Sample times are whole seconds.
        long start = c.getTimeInMillis() / 1000;
        // 96 samples 300 s apart span 28,800 s, the eight hours from 22:00 to 06:00.
        for (int i = 0; i < 96; i++) {
            // Heart rate cycles 58 to 66 and breath rate 13 to 15. Every seventh sample (i = 0, 7,
            // 14, …) sets the flag and puts 2 in the last field.
            mPillow.store(new Pillow.Sample(start + i * 300, 58 + i % 9, 13 + i % 3, i % 7 == 0, 1, 2, 3, i % 7 == 0 ? 2 : 0));
        }
    }

    private static void sync(TabsActivity tabs) {
        // The home fragment is read from TabsActivity's private field by reflection.
        SleepInfoFragment home = ReflectionHelpers.getField(tabs, "mSleepInfoFragment");
        home.getView().findViewById(R.id.btn_sync_report).performClick();
    }

    @Test
    public void syncPullsTheNightsUploadsThemAndBothTabsShowTheNewNight() throws Exception {
        storeLastNight();
        TabsActivity tabs = start("sync");
        SleepInfoFragment home = ReflectionHelpers.getField(tabs, "mSleepInfoFragment");
        SleepReportFragment report = ReflectionHelpers.getField(tabs, "mSleepReportFragment");
        TextView score = home.getView().findViewById(R.id.score_view);
        // Before the sync the score shows the empty text, so no report exists yet.
        until(() -> score.getText().toString().equals(tabs.getString(R.string.text_empty)));
        assertEquals(tabs.getString(R.string.text_empty), score.getText().toString());

        sync(tabs);
        // rows() counts report files stored locally but not uploaded; this wait catches the pulled
        // night landing in that table.
        until(() -> rows() > 0);
        assertEquals(1, rows());
        // The pull leaves no samples on the pillow.
        assertEquals(0, mPillow.getStoredSamples());
        TextView step = ReflectionHelpers.getField(tabs, "mSyncReportStepView");
        until(() -> step.getText().toString().equals(tabs.getString(R.string.text_generate_report)));
        assertEquals(tabs.getString(R.string.text_generate_report), step.getText().toString());
        String synced = tabs.getString(R.string.text_sync_report_succeed);
        until(() -> synced.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(synced, ShadowToast.getTextOfLatestToast());
        // The score turns numeric only once the generated report reaches the home tab.
        until(() -> !score.getText().toString().equals(tabs.getString(R.string.text_empty)));
        assertTrue(Integer.parseInt(score.getText().toString()) > 0);
        // the report tab's day page shows last night's heart rate as the stand-in worked it out
        Fragment page = report.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SleepReportDayFragment).findFirst().get();
        TextView heart = page.getView().findViewById(R.id.tv_avg_heart_rate);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        // %tF formats the Calendar as yyyy-MM-dd, so the expected average is the server's answer
        // for yesterday.
        String avg = mRun.api(String.format(Locale.US, "report-daily/body-sign-heartrate?day=%tF&user_id=%s", c, mUserId),
                mLogin).getJSONObject("data").getString("heartbeat_avg");
        until(() -> heart.getText().toString().equals(avg));
        assertEquals(avg, heart.getText().toString());
        // After the upload the pending table is empty again.
        assertEquals(0, rows());
    }

    @Test
    public void cancelDuringThePullStopsItAndNoUploadFollows() throws Exception {
        storeLastNight();
        TabsActivity tabs = start("cancel");
        mPillow.loseLastPacket(1);
        sync(tabs);
        // Runs the queued main-thread tasks so the sync dialog is showing before its close button
        // is pressed.
        ShadowLooper.idleMainLooper();
        // the first block's reply is cut short: the pull waits to ask for it again
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        // Moves the main looper five seconds on, so tasks delayed by up to that long run before
        // the checks.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertEquals(2, mPillow.getReceiveStatus());
        // All 96 samples stay on the pillow, so the cancelled pull consumed none.
        assertEquals(96, mPillow.getStoredSamples());
        assertEquals(0, rows());
    }

    @Test
    public void aPillowWithNoNightsRecordsTheSyncTimeAndSaysSo() throws Exception {
        TabsActivity tabs = start("empty");
        // The binding is aged after start, so this test's sync sees a pillow long unsynced.
        boundDaysAgo(4);
        assertFalse(synced());
        sync(tabs);
        String none = tabs.getString(R.string.text_no_data);
        // Both the toast and the server's sync flag are awaited, as either may come first.
        until(() -> none.equals(ShadowToast.getTextOfLatestToast()) && synced());
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        assertTrue(synced());
    }

    @Test
    public void theMainScreenSaysSoWhenThePillowWasNotSyncedForALongTime() throws Exception {
        // Unlike start, no side is set and no BLE link is awaited; only the dialog matters here.
        mLogin = mRun.account("late");
        mRun.api("device/bind?type=2&device_id=" + PILLOW, mLogin);
        // Aged before the screen starts, so its startup check sees a four-day-old binding.
        boundDaysAgo(4);
        mRun.start(mLogin);
        // Checking for see_btn tells this dialog apart from any other latest dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.see_btn) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.see_btn));
    }

    /** The stand-in's record of when the pillow was bound, moved back. */
    private static void boundDaysAgo(int days) {
        // sServer holds the running ApiServer, and its mDevices maps device ids to their records.
        Map<String, ?> devices = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ApiServer.class, "sServer"), "mDevices");
        // The product is taken in long: 4 days gives 345,600,000 ms.
        ReflectionHelpers.setField(devices.get(PILLOW), "mBoundAt", System.currentTimeMillis() - days * 86400000L);
    }

    private boolean synced() {
        try {
            return mRun.api("report/check-user-sync-data", mLogin).getJSONObject("data").getBooleanValue("is_sync");
        } catch (Exception e) {
            // Wrapping the failure lets synced() run inside until's lambda and in asserts without
            // a throws clause.
            throw new AssertionError(e);
        }
    }

    private int rows() {
        List<ReportFileTable> rows = DbUtil.queryNoUploadReportFile(mUserId);
        // A null result from the query counts as zero rows.
        return rows == null ? 0 : rows.size();
    }
}
