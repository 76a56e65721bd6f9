package com.obvera.mh.ui.activity;

import static com.obvera.mh.ui.activity.MainScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.SignedIn;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.ui.fragment.SleepReportDayFragment;
import com.obvera.mh.ui.fragment.SleepReportFragment;
import com.obvera.stand.ble.Pillow;
import com.obvera.stand.ble.ShadowPillowAdapter;
import com.obvera.stand.ble.ShadowPillowDevice;
import com.obvera.stand.ble.ShadowPillowGatt;
import com.obvera.stand.iot.WifiMattress;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The live monitor and device control jobs, each from the main screen with the stand-ins running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPillowAdapter.class, ShadowPillowDevice.class, ShadowPillowGatt.class})
public class MonitorJobsTest {

    // The pillow's device id: the address given to Pillow.place with its colons removed, as used
    // in the bind and side calls and in the BleManager lookups.
    private static final String PILLOW = "C47F510A2B3C";
    private MainScreen mRun;
    // Set only by startWithMattress, so it stays null in the pillow tests and tearDown skips it.
    private WifiMattress mMattress;
    private Pillow mPillow;
    // The main screen that the current test's start reached.
    private TabsActivity mTabs;

    @Before
    public void setUp() throws Exception {
        mRun = new MainScreen();
        // The pillow is reached over Bluetooth LE, so the feature must be present and the adapter
        // on before the app starts.
        mRun.bluetoothOn();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the screens and logs out of the SDK before the servers stop; the mattress is
        // stopped after that, and only if one was started.
        mRun.stop();
        if (mMattress != null) {
            mMattress.stop();
        }
    }

    /** The main screen of an account whose pillow is nearby, with the account's user on it; connected. */
    private void startWithPillow() throws Exception {
        LoginResult.Data login = mRun.account("pillow");
        // Binds the pillow to the account as device type 2, and the next call puts the account's
        // own user on its left side.
        mRun.api("device/bind?type=2&device_id=" + PILLOW, login);
        mRun.api("device/set-side?side=left&device_id=" + PILLOW + "&user_id=" + login.user_id, login);
        // Placed before start, so the pillow is already nearby when the main screen comes up.
        mPillow = Pillow.place("C4:7F:51:0A:2B:3C", "Pillow-2B3C");
        mTabs = mRun.start(login);
        // connected, services found: the pillow has told its version
        until(() -> BleManager.getInstance().getDeviceInfo(PILLOW) != null
                && BleManager.getInstance().getDeviceInfo(PILLOW).getVersion() != null);
    }

    /** The main screen of an account with an online double mattress: the user on the left, member Bo on the right. */
    private int startWithMattress() throws Exception {
        return startWithMattress(true);
    }

    /** The same, with the left side left empty when the user is not placed. */
    private int startWithMattress(boolean userOnLeft) throws Exception {
        LoginResult.Data login = mRun.account("mattress");
        // Creates member Bo and keeps his id from the answer's data object; it is returned as an
        // int for the report assertions.
        String bo = mRun.api("sub-user/create?nick=Bo", login).getJSONObject("data").getString("id");
        String device = "device_id=MH000061&";
        mRun.api("device/bind?type=1&" + device, login);
        // Makes the mattress double, giving it the left and right sides that the sleepers are
        // placed on.
        mRun.api("device/set-double-device?is_double=1&" + device, login);
        // With false the left side stays empty and only Bo is placed.
        if (userOnLeft) {
            mRun.api("device/set-side?side=left&" + device + "user_id=" + login.user_id, login);
        }
        mRun.api("device/set-side?side=right&" + device + "user_id=" + bo, login);
        // Binds the device on the IoT cloud to the account's IoT login name, alongside the API
        // binding above.
        mRun.mCloud.bind(login.zc_username, "MH000061");
        mMattress = new WifiMattress(mRun.mCloud, "MH000061").start(true);
        // Reported before the app starts, so these are the readings the monitor first finds: the
        // tests read back 64 and 15 with a still status for the left sleeper, and 58 and 13,
        // moving and on bed, for Bo on the right.
        mMattress.report("109", "64", "111", "15", "113", "0", "115", "1", "110", "58", "112", "13", "114", "1", "116", "1");
        mTabs = mRun.start(login);
        return Integer.parseInt(bo);
    }

    private String text(int page, int id) {
        // Reads a TextView on the page at this tab position; the page's fragment must already have
        // its view.
        return ((TextView) mTabs.getFragment(page).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void monitorTabShowsThePillowsLiveReadings() throws Exception {
        startWithPillow();
        // Heart rate 71, breath rate 17, and the two flags that the assertions read as moving and
        // on bed.
        mPillow.setLive(71, 17, true, true);
        mTabs.findViewById(R.id.dock_monitor_view).performClick();
        // The first reading can arrive after the tab is shown, hence the wait for 71.
        until(() -> "71".equals(text(TabsActivity.PAGE_POSITION_MONITOR, R.id.heart_rate_view)));

        // as the user sees them: shown, with no offline hint over them
        View page = mTabs.getFragment(TabsActivity.PAGE_POSITION_MONITOR).getView(), hint = page.findViewById(R.id.reconnect_device_btn);
        // The offline hint may be missing from the layout or only hidden; either counts as not
        // shown.
        assertTrue(page.findViewById(R.id.heart_rate_view).isShown() && (hint == null || !hint.isShown()));
        assertEquals("71", text(TabsActivity.PAGE_POSITION_MONITOR, R.id.heart_rate_view));
        assertEquals("17", text(TabsActivity.PAGE_POSITION_MONITOR, R.id.breath_rate_view));
        assertEquals(mTabs.getString(R.string.monitor_move), text(TabsActivity.PAGE_POSITION_MONITOR, R.id.move_status_view));
        assertEquals(mTabs.getString(R.string.monitor_on_bed), text(TabsActivity.PAGE_POSITION_MONITOR, R.id.bed_status_view));
    }

    @Test
    public void monitorTabShowsTheMattressReadingsOfBothSleepersAndItsPushes() throws Exception {
        startWithMattress();
        mTabs.findViewById(R.id.dock_monitor_view).performClick();
        until(() -> "64".equals(text(TabsActivity.PAGE_POSITION_MONITOR, R.id.heart_rate_view)));
        assertEquals("64", text(TabsActivity.PAGE_POSITION_MONITOR, R.id.heart_rate_view));
        assertEquals("15", text(TabsActivity.PAGE_POSITION_MONITOR, R.id.breath_rate_view));
        assertEquals(mTabs.getString(R.string.monitor_static), text(TabsActivity.PAGE_POSITION_MONITOR, R.id.move_status_view));

        // A new push of heart 66 and a moving status, which must reach the open monitor page
        // without any tap.
        mMattress.report("109", "66", "113", "1");
        until(() -> "66".equals(text(TabsActivity.PAGE_POSITION_MONITOR, R.id.heart_rate_view)));
        assertEquals(mTabs.getString(R.string.monitor_move), text(TabsActivity.PAGE_POSITION_MONITOR, R.id.move_status_view));

        assertEquals("Bo", text(TabsActivity.PAGE_POSITION_MONITOR, R.id.right_name_view));
        // Switching to Bo's side shows readings already held for him, so no wait comes before
        // these assertions.
        mTabs.getFragment(TabsActivity.PAGE_POSITION_MONITOR).getView().findViewById(R.id.right_head_view).performClick();
        assertEquals("58", text(TabsActivity.PAGE_POSITION_MONITOR, R.id.heart_rate_view));
        assertEquals("13", text(TabsActivity.PAGE_POSITION_MONITOR, R.id.breath_rate_view));
        assertEquals(mTabs.getString(R.string.monitor_move), text(TabsActivity.PAGE_POSITION_MONITOR, R.id.move_status_view));
        assertEquals(mTabs.getString(R.string.monitor_on_bed), text(TabsActivity.PAGE_POSITION_MONITOR, R.id.bed_status_view));
    }

    @Test
    public void yesterdaysHeartAndBreathDialogsAndSeeOpenTheMembersDayReport() throws Exception {
        int bo = startWithMattress();
        // Uploads yesterday's night for Bo only, so the dialogs below show his figures.
        night(bo);
        // The page is taken before the monitor tab is shown; its fragment already has a view then.
        View page = mTabs.getFragment(TabsActivity.PAGE_POSITION_MONITOR).getView();
        mTabs.findViewById(R.id.dock_monitor_view).performClick();
        until(() -> page.findViewById(R.id.right_head_view).isShown());
        // Selects Bo, the right sleeper, whose night the dialogs then show.
        page.findViewById(R.id.right_head_view).performClick();

        page.findViewById(R.id.ll_heart_rate_contain).performClick();
        Dialog heart = dialog(R.id.tv_yesterday_heart_rate_value);
        // night() alternates 58 and 66, so the range reads highest-lowest, 66-58.
        assertEquals("66-58", ((TextView) heart.findViewById(R.id.tv_yesterday_heart_rate_value)).getText().toString());
        assertEquals(mTabs.getString(R.string.text_normal), ((TextView) heart.findViewById(R.id.tv_evaluate)).getText().toString());
        // The empty area closes the heart dialog before the breath one is opened.
        heart.findViewById(R.id.empty_view).performClick();

        page.findViewById(R.id.ll_breath_rate_contain).performClick();
        Dialog breath = dialog(R.id.tv_yesterday_breath_rate_value);
        // night() alternates 12 and 16 breaths, shown as 16-12.
        assertEquals("16-12", ((TextView) breath.findViewById(R.id.tv_yesterday_breath_rate_value)).getText().toString());
        // The see button leaves the dialog for the report tab with Bo selected.
        breath.findViewById(R.id.btn_see).performClick();

        assertEquals(TabsActivity.PAGE_POSITION_REPORT, mTabs.getViewPager().getCurrentItem());
        assertEquals(bo, ((SleepReportFragment) mTabs.getFragment(TabsActivity.PAGE_POSITION_REPORT)).getSelectUserId());
        // The first child fragment of the report page must be the day report.
        Fragment day = mTabs.getFragment(TabsActivity.PAGE_POSITION_REPORT).getChildFragmentManager().getFragments().get(0);
        assertTrue(day instanceof SleepReportDayFragment);
        TextView average = day.getView().findViewById(R.id.tv_avg_heart_rate);
        // Six samples of 58 and six of 66 average (58 + 66) / 2 = 62, shown once the day report
        // has loaded.
        until(() -> "62".equals(average.getText().toString()));
        assertEquals("62", average.getText().toString());
    }

    @Test
    public void heartRateOfADoubleMattressWithOnlyARightSleeperShowsTheirYesterday() throws Exception {
        // With no one on the left, Bo is the only sleeper, so the heart dialog shows his range
        // without a tap on his head.
        night(startWithMattress(false));
        View page = mTabs.getFragment(TabsActivity.PAGE_POSITION_MONITOR).getView();
        mTabs.findViewById(R.id.dock_monitor_view).performClick();
        until(() -> page.findViewById(R.id.right_head_view).isShown());

        page.findViewById(R.id.ll_heart_rate_contain).performClick();
        Dialog heart = dialog(R.id.tv_yesterday_heart_rate_value);
        assertEquals("66-58", ((TextView) heart.findViewById(R.id.tv_yesterday_heart_rate_value)).getText().toString());
    }

    @Test
    public void homeTabSwitchesAndDimsThePillowsLight() throws Exception {
        startWithPillow();
        // The info page's controls are used as the tabs open it, with no dock tap.
        View page = mTabs.getFragment(TabsActivity.PAGE_POSITION_INFO).getView();
        View light = page.findViewById(R.id.ble_device_light_switch_view);
        light.performClick();
        // Waits for the switch to show as on; the assertion then checks that the pillow itself has
        // its light on too.
        until(light::isSelected);
        assertTrue(mPillow.isLightOn() && light.isSelected());

        seek(page.findViewById(R.id.ble_device_light_seekbar), 0.5f);
        until(() -> mPillow.getLightLevel() == 110);
        assertEquals(110, mPillow.getLightLevel());
    }

    @Test
    public void homeTabSwitchesAndSetsTheMattressLight() throws Exception {
        startWithMattress();
        View page = mTabs.getFragment(TabsActivity.PAGE_POSITION_INFO).getView(), bar = page.findViewById(R.id.wifi_device_light_seekbar);
        ImageView level = page.findViewById(R.id.wifi_device_light_status_view);
        // the status query's answer: light off
        until(() -> !bar.isEnabled());
        // While the bar is disabled the status icon shows the closed light.
        assertEquals(R.drawable.ic_light_close, shadowOf(level.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.wifi_device_light_switch_view).performClick();
        until(bar::isEnabled);
        assertEquals("1", mMattress.get("106"));

        // the mattress's own button sets level 2; the user drags the light back to level 1
        mMattress.report("105", "2");
        until(() -> shadowOf(level.getDrawable()).getCreatedFromResId() == R.drawable.ic_light_middle);
        // Lets pending main-thread work finish, so the drag meets the bar as the level-2 report
        // left it.
        shadowOf(Looper.getMainLooper()).idle();
        // Drags the bar's button from the bar's width down to 0, right to left, which the icon
        // shows as the low level.
        drag(bar.findViewById(R.id.btn_view), bar.getWidth(), 0);
        until(() -> shadowOf(level.getDrawable()).getCreatedFromResId() == R.drawable.ic_light_low);
        assertEquals(R.drawable.ic_light_low, shadowOf(level.getDrawable()).getCreatedFromResId());
        // The drag reached the mattress as level 1.
        assertEquals("1", mMattress.get("105"));

        // the mattress's button sets level 3; a tap on the light where it stands leaves it there,
        // as the mattress tells once the light is switched off after it
        mMattress.report("105", "3");
        until(() -> shadowOf(level.getDrawable()).getCreatedFromResId() == R.drawable.ic_light_heigh);
        shadowOf(Looper.getMainLooper()).idle();
        // Puts the finger down and up on the button at level 3 without moving it.
        tap(bar.findViewById(R.id.btn_view));
        page.findViewById(R.id.wifi_device_light_switch_view).performClick();
        until(() -> !bar.isEnabled());
        // Off, and still at level 3: the tap changed nothing.
        assertEquals("0 3", mMattress.get("106") + " " + mMattress.get("105"));
    }

    @Test
    public void settingsVibrationLevelReachesThePillow() throws Exception {
        startWithPillow();
        mTabs.findViewById(R.id.dock_user_view).performClick();
        seek(mTabs.getFragment(TabsActivity.PAGE_POSITION_USER).getView().findViewById(R.id.ble_device_shock_seekbar), 0.4f);
        until(() -> mPillow.getShockLevel() == 40);
        assertEquals(40, mPillow.getShockLevel());
    }

    @Test
    public void pillowWireDisconnectedShowsTheDialog() throws Exception {
        startWithPillow();
        mPillow.setWireDisconnected(true);
        // Waits until the latest dialog holds this button, not merely until any dialog shows.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_see_wire_disconnect) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button must dismiss the dialog.
        dialog.findViewById(R.id.btn_see_wire_disconnect).performClick();
        assertTrue(!dialog.isShowing());
    }

    // Waits, up to until's limit, for the latest dialog to hold this view, then checks that it is
    // showing.
    private static Dialog dialog(int viewId) throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** A night of this member, yesterday 23:00 to 00:00, uploaded and processed as the app's sync leaves it. */
    private void night(int member) throws Exception {
        Calendar c = Calendar.getInstance();
        // Yesterday, in the hour from 23:00; minutes and seconds stay those of now.
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 23);
        StringBuilder samples = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // Twelve samples 300 s apart: even ones give heart 58 and breath 12, odd ones, for i =
            // 1, 58 + 1 * 8 = 66 and 12 + 1 * 4 = 16.
            samples.append(i == 0 ? "" : ",").append(String.format("{\"timestamp\":%d,\"device_id\":\"MH000061\",\"as\":"
                    + "{\"HData\":%d,\"BData\":%d}}", c.getTimeInMillis() / 1000 + i * 300, 58 + i % 2 * 8, 12 + i % 2 * 4));
        }
        SignedIn.uploadNights(mRun.mApi, "[{\"user_id\":" + member + ",\"classic\":[" + samples + "]}]");
    }

    /** A finger put down at the left of a bar and lifted at this share of its track. */
    private static void seek(View bar, float share) {
        // Runs pending main-thread tasks first, so the touch meets the bar as those tasks leave
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // Down at x 0, lifted at the left padding plus the share of the track: with a 200 px bar,
        // 10 px padding on each side and share 0.5, x = 10 + 0.5 * 180 = 100.
        drag(bar, 0, bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
    }

    /** A finger put down on the view and lifted where it was put down. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // The centre of the view, in its own coordinates.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 100 ms after down, at the same point, with no move in between.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void drag(View view, float from, float x) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // All three events are at the view's half height, timed 0, 50 and 100 ms from now on one
        // clock.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
