/*
 * Runs the device jobs from the main screen with the API server, the IoT cloud, a Wi-Fi mattress
 * and a Bluetooth pillow. The jobs are: listing devices and running their firmware updates,
 * choosing the current device, adding a pillow or a mattress, editing a mattress's sleepers and
 * deleting it, and losing a mattress that was unbound elsewhere. One MainScreen per test holds the
 * servers; every step goes through it, whether creating accounts, calling the API, starting or
 * following activities, or waiting with its until. Bluetooth is turned on before each test, and
 * tearDown stops any mattress a test started before stopping the MainScreen.
 */
package com.obvera.mh.ui.activity;

import static com.obvera.mh.ui.activity.MainScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.obvera.mh.R;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.model.LoginResult;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.SpUtils;
import com.obvera.stand.ble.Pillow;
import com.obvera.stand.ble.ShadowPillowAdapter;
import com.obvera.stand.ble.ShadowPillowDevice;
import com.obvera.stand.ble.ShadowPillowGatt;
import com.obvera.stand.iot.WifiMattress;
import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKListener;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.Result;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device jobs, each run from the main screen with the API, IoT cloud, mattress and pillow stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPillowAdapter.class, ShadowPillowDevice.class, ShadowPillowGatt.class})
public class DeviceJobsTest {

    // The pillow's address as the app keys it: the placed pillow's "C4:7F:51:0A:2B:3C" without the
    // colons. The same string is bound on the server and looked up in BleManager.
    private static final String PILLOW = "C47F510A2B3C";
    private MainScreen mRun;
    // Set only by tests that start a mattress, and stopped in tearDown when set.
    private WifiMattress mMattress;
    private Pillow mPillow;

    @Before
    public void setUp() throws Exception {
        // A new MainScreen for each test, with Bluetooth on before any screen starts.
        mRun = new MainScreen();
        mRun.bluetoothOn();
    }

    @After
    public void tearDown() throws Exception {
        // Tests that start no mattress leave the field null, hence the check.
        if (mMattress != null) {
            mMattress.stop();
        }
        mRun.stop();
    }

    /** A mattress online in the cloud and a pillow nearby, both bound to this account. */
    private LoginResult.Data accountWithBothDevices(String name) throws Exception {
        // Binds the mattress as type 1 and the pillow as type 2 on the API server, binds the
        // mattress to the account's cloud user, and starts both devices, so the account has one of
        // each.
        LoginResult.Data login = mRun.account(name);
        mRun.api("device/bind?type=1&device_id=MH000051", login);
        mRun.api("device/bind?type=2&device_id=" + PILLOW, login);
        mRun.mCloud.bind(login.zc_username, "MH000051");
        mMattress = new WifiMattress(mRun.mCloud, "MH000051").start(true);
        mPillow = Pillow.place("C4:7F:51:0A:2B:3C", "Pillow-2B3C");
        return login;
    }

    @Test
    public void deviceListShowsBothDevicesOnlineWithFirmwareUpdatesWhichRunToTheirEnd() throws Exception {
        // Published before the main screen starts, so the mattress row can offer 1.0.1.
        mRun.mCloud.publishFirmware("1.0.1");
        TabsActivity tabs = mRun.start(accountWithBothDevices("list"));
        // the main screen connects the bound pillow, which tells its version
        until(() -> BleManager.getInstance().getDeviceInfo(PILLOW) != null
                && BleManager.getInstance().getDeviceInfo(PILLOW).getVersion() != null);

        tabs.findViewById(R.id.menu_view).performClick();
        DeviceActivity devices = mRun.follow(DeviceActivity.class);
        ViewGroup list = devices.findViewById(R.id.list_contain_view);
        // Waits for three children in the list and for both device rows to show their update area;
        // the first child is the mattress and the second the pillow.
        until(() -> list.getChildCount() == 3 && update(list.getChildAt(0)).isShown() && update(list.getChildAt(1)).isShown());
        View mattress = list.getChildAt(0), pillow = list.getChildAt(1);
        assertEquals("0051", text(mattress, R.id.device_number_view));
        assertEquals("Online", text(mattress, R.id.online_status_view));
        assertEquals("New firmware 1.0.1 available", text(mattress, R.id.device_update_status_view));
        assertEquals("2B3C", text(pillow, R.id.device_number_view));
        assertEquals("Online", text(pillow, R.id.online_status_view));
        assertEquals("New firmware 0.0.077 available", text(pillow, R.id.device_update_status_view));

        // the pillow's image is downloaded and sent over Bluetooth block by block
        pillow.findViewById(R.id.update_btn).performClick();
        DeviceUpdateActivity update = mRun.follow(DeviceUpdateActivity.class);
        // Each update page closes itself when its job ends, so waiting for isFinishing waits for
        // the whole transfer.
        until(update::isFinishing);
        assertEquals("100%", text(update.findViewById(R.id.progress_number_view)));
        assertEquals("PLW-V0.0.077", mPillow.getVersion());
        // The first 26 bytes of the image the pillow received are exactly the header text
        // "OBVERA-PILLOW PLW-V0.0.077", which matches the version the pillow now reports.
        assertEquals("OBVERA-PILLOW PLW-V0.0.077", new String(mPillow.getFirmware(), 0, 26));
        // the mattress upgrades itself through the cloud, its progress pushed to the app
        mattress.findViewById(R.id.update_btn).performClick();
        DeviceUpdateActivity upgrade = mRun.follow(DeviceUpdateActivity.class);
        until(upgrade::isFinishing);
        assertEquals("100%", text(upgrade.findViewById(R.id.progress_number_view)));
        assertEquals("1.0.1", mMattress.getVersion());
    }

    @Test
    public void theMainScreensDeviceDrawerChoosesTheCurrentDevice() throws Exception {
        TabsActivity tabs = mRun.start(accountWithBothDevices("drawer"));
        RecyclerView drawer = tabs.findViewById(R.id.list_view);
        // Two rows in the drawer and a connected pillow; with both devices bound, the current
        // device starts as the mattress.
        until(() -> drawer.getChildCount() == 2 && BleManager.getInstance().isConnect(PILLOW));
        assertEquals("MH000051", MGlobal.instance().getDeviceId());

        tabs.findViewById(R.id.drawer_status_view).performClick();
        // One second of main-looper time lets the drawer open before its second row, the pillow,
        // is tapped; the second idle lets the switch take effect.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.getChildAt(1).findViewById(R.id.clickable_view).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(PILLOW, MGlobal.instance().getDeviceId());
        // Type 2 is the type the pillow was bound with; the choice is also saved under "deviceId".
        assertEquals(2, MGlobal.instance().getDeviceType());
        assertEquals(PILLOW, SpUtils.get("deviceId", ""));
        assertEquals(R.drawable.ic_device_pillow_select_small,
                shadowOf(((ImageView) drawer.getChildAt(1).findViewById(R.id.device_cover_view)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addAPillowFromTheMainScreenTakingItOverItsFormerOwnerIsToldAtTheirNextStart() throws Exception {
        // The former owner binds the pillow on the server first, and a second pillow is placed so
        // that the search finds two.
        LoginResult.Data former = mRun.account("former");
        mRun.api("device/bind?type=2&device_id=" + PILLOW, former);
        Pillow pillow = Pillow.place("C4:7F:51:0A:2B:3C", "Pillow-2B3C");
        Pillow.place("C4:7F:51:0A:9D:01", "Pillow-9D01");
        LoginResult.Data me = mRun.account("me");
        TabsActivity tabs = mRun.start(me);
        // with no device yet the main screen opens the device list; add, then the QR code read
        DeviceActivity devices = mRun.follow(DeviceActivity.class);
        devices.findViewById(R.id.device_add_contain_view).performClick();
        Intent scan = mRun.next(CustomsScanActivity.class);
        // The scanner itself is not run; its result is handed to the device list as if the QR code
        // had been read.
        shadowOf(devices).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "C002-P003"));
        ScanDeviceInfoActivity info = mRun.follow(ScanDeviceInfoActivity.class);
        // the search left after a second: its scan still runs out (7 s) with the page gone; then again
        info.findViewById(R.id.next_btn).performClick();
        ConnectBluetoothActivity left = mRun.follow(ConnectBluetoothActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        left.findViewById(R.id.iv_act_back).performClick();
        // Settles the back tap, then idles 8 seconds so that the scan left running, 7 s long, runs
        // out before the search starts again.
        mRun.settle();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        info.findViewById(R.id.next_btn).performClick();

        ConnectBluetoothActivity connect = mRun.follow(ConnectBluetoothActivity.class);
        // Six seconds let the new search collect the pillows in range.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        RecyclerView found = connect.findViewById(R.id.list_view);
        // Measured and laid out by hand so the RecyclerView creates its child views; without this,
        // getChildCount stays 0.
        found.measure(0, 0);
        found.layout(0, 0, 480, 800);
        // both pillows in range are listed
        assertEquals(2, found.getChildCount());
        assertTrue(text(found.getChildAt(0), R.id.tv_device_name).startsWith("Pillow-2B3C"));
        found.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        // bound to another account: the app offers to take it over
        dialogWith(R.id.right_btn).performClick();
        // The takeover is confirmed with the dialog's right button; the search page then closes,
        // the pillow is connected and the server lists it for this account.
        until(connect::isFinishing);
        assertTrue(BleManager.getInstance().isConnect(PILLOW));
        assertTrue(devicesOf(me).contains(PILLOW));

        // back on the main screen, which takes the pillow as its device; when the pillow has
        // been away, the main screen's own scan finds it again (the monitor's reconnect)
        mRun.follow(DeviceDetailSingleActivity.class).findViewById(R.id.iv_act_back).performClick();
        mRun.settle();
        devices.findViewById(R.id.iv_act_back).performClick();
        mRun.settle();
        until(() -> MGlobal.instance().getDeviceId().equals(PILLOW));
        // After 8 more seconds the pillow leaves and is placed again, and connectBleDevice on the
        // main screen must connect it once more.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        pillow.leave();
        Pillow.place("C4:7F:51:0A:2B:3C", "Pillow-2B3C");
        tabs.connectBleDevice();
        until(() -> BleManager.getInstance().isConnect(PILLOW));
        assertTrue(BleManager.getInstance().isConnect(PILLOW));

        // Leaves as this account, then starts as the former owner, whose start shows a dialog
        // naming the pillow.
        mRun.leave();
        mRun.start(former);
        assertTrue(text(dialogWith(R.id.device_unbind_see_btn).getRootView().findViewById(R.id.content_view)).contains(PILLOW));
    }

    @Test
    public void addAMattressByItsQrCodeOverWifiAndAFailedOneShowsTheFailureView() throws Exception {
        LoginResult.Data me = mRun.account("sleeper");
        // The mattress is set up for the "HomeNet" network with password "secret" and started
        // without coming online, so only the Wi-Fi setup brings it in.
        mMattress = new WifiMattress(mRun.mCloud, "MH000061").network("HomeNet", "secret").start(false);
        TabsActivity tabs = mRun.start(me);
        // With no device yet, the main screen opens the device list, which is closed straight away
        // here.
        mRun.follow(DeviceActivity.class).findViewById(R.id.iv_act_back).performClick();
        // the monitor's "add device" opens the scanner over the device list; left at once, the
        // scanner closes the list too, and the device list still opens afterwards
        tabs.findViewById(R.id.dock_monitor_view).performClick();
        tabs.findViewById(R.id.add_device_btn).performClick();
        mRun.follow(DeviceActivity.class);
        // Leaving the scanner closes the device list under it; after a settle, a new menu tap must
        // open the list again, and it must still be open a second later.
        mRun.follow(CustomsScanActivity.class).findViewById(R.id.iv_act_back).performClick();
        mRun.settle();
        tabs.findViewById(R.id.menu_view).performClick();
        DeviceActivity devices = mRun.follow(DeviceActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(devices.isFinishing());

        // as a user's pause lets it: the screens' device list and status queries have all been answered
        sdkQuiet();
        devices.findViewById(R.id.device_add_contain_view).performClick();
        Intent scan = mRun.next(CustomsScanActivity.class);
        shadowOf(devices).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "C002-P002"));
        mRun.follow(ScanDeviceInfoActivity.class).findViewById(R.id.next_btn).performClick();
        mRun.follow(ConnectExplainActivity.class).findViewById(R.id.next_btn).performClick();
        // the phone joins the Wi-Fi only after the setup page has opened
        ConnectWifiActivity wifi = mRun.follow(ConnectWifiActivity.class);
        joinWifi("HomeNet");
        ((TextView) wifi.findViewById(R.id.edit_wifi_pwd_view)).setText("secret");
        // The password typed matches the one the mattress was given, so the join succeeds.
        wifi.findViewById(R.id.perform_connect_btn).performClick();
        until(() -> shows(wifi, "Device added"));
        assertTrue(shows(wifi, "Device added"));
        // On success the cloud's owner of MH000061 is this account's cloud user, and the server
        // lists the device.
        assertEquals(me.zc_username, mRun.mCloud.ownerOf("MH000061"));
        assertTrue(devicesOf(me).contains("MH000061"));
        // the mattress was told the phone's UTC offset; a double bed opens the two-sided page
        assertEquals("28800", mMattress.get("122"));
        // The detail page that follows gets the mattress id in its "extra_data" extra.
        assertEquals("MH000061", mRun.follow(DeviceDetailActivity.class).getIntent().getStringExtra("extra_data"));

        // a mattress whose record the server keeps for another account is not added
        mRun.api("device/bind?type=1&device_id=MH000062", mRun.account("neighbour"));
        mMattress.stop();
        mMattress = new WifiMattress(mRun.mCloud, "MH000062").start(false);
        // Opened with an empty intent; the Wi-Fi name still shows "HomeNet" because the connection
        // info set by joinWifi has not changed.
        ConnectWifiActivity again = mRun.open(ConnectWifiActivity.class, new Intent());
        assertEquals("HomeNet", text(again.findViewById(R.id.wifi_name_view)));
        ((TextView) again.findViewById(R.id.edit_wifi_pwd_view)).setText("secret");
        again.findViewById(R.id.perform_connect_btn).performClick();
        until(() -> shows(again, "No mattress found on this network"));
        assertTrue(shows(again, "No mattress found on this network"));
    }

    @Test
    public void detailsOfASingleAndADoubleMattressPlaceRemoveSwapRenameSleepersAndDelete() throws Exception {
        LoginResult.Data me = mRun.account("ann");
        // Bob is created under ann's account, so both names are there for place to pick from the
        // member list.
        mRun.api("sub-user/create?nick=Bob", me);
        mRun.api("device/bind?type=1&device_id=MH000072", me);
        mRun.mCloud.bind(me.zc_username, "MH000072");
        // This mattress is set online and given a reported value but never started; mMattress is
        // kept for the double mattress below.
        WifiMattress single = new WifiMattress(mRun.mCloud, "MH000072");
        single.report("120", "1");
        single.setOnline(true);
        // the main screen after a new account's profile: the device list opens its one device
        mRun.open(TabsActivity.class, mRun.launch(me).putExtra("enter_flag", 68));
        DeviceActivity devices = mRun.follow(DeviceActivity.class);
        Activity page = mRun.follow(DeviceDetailSingleActivity.class);
        // Eight seconds of main-looper time pass, and the page must still be open afterwards.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertFalse(page.isFinishing());
        place(page, R.id.left_avatar_view, "ann");
        assertEquals("ann", text(page.findViewById(R.id.left_user_name_view)));
        // The single-mattress page does not show a right side.
        assertFalse(page.findViewById(R.id.right_avatar_view).isShown());
        page.findViewById(R.id.left_remove_view).performClick();
        until(() -> text(page.findViewById(R.id.left_user_name_view)).isEmpty());
        EditText name = page.findViewById(R.id.ret_device_info);
        name.setText("Guest bed");
        // After the new name is typed, a touch-down event goes to the field; the test then waits
        // for the server's device list to hold "Guest bed".
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10000, 1, 0));
        until(() -> devicesOf(me).contains("Guest bed"));
        assertTrue(devicesOf(me).contains("Guest bed"));

        // a double mattress joins the account; back on the device list it opens on its
        // two-sided page
        mRun.api("device/bind?type=1&device_id=MH000071", me);
        // MH000071 is bound and marked as double on the server, bound in the cloud, and started
        // online with "124" reported as "1".
        mRun.api("device/set-double-device?is_double=1&device_id=MH000071", me);
        mRun.mCloud.bind(me.zc_username, "MH000071");
        mMattress = new WifiMattress(mRun.mCloud, "MH000071").start(true);
        mMattress.report("124", "1");
        page.findViewById(R.id.iv_act_back).performClick();
        mRun.settle();
        ViewGroup list = devices.findViewById(R.id.list_contain_view);
        until(() -> list.getChildCount() == 3);
        View row = list.getChildAt(1).findViewById(R.id.device_normal_contain_view);
        // The row is tapped with a pair of down and up touch events rather than performClick.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Activity both = mRun.follow(DeviceDetailActivity.class);
        place(both, R.id.left_avatar_view, "ann");
        place(both, R.id.right_avatar_view, "Bob");
        // Once both sides are filled, the mattress holds "2" under "124", where "1" had been
        // reported.
        assertEquals("2", mMattress.get("124"));
        both.findViewById(R.id.exchange_btn).performClick();
        until(() -> text(both.findViewById(R.id.left_user_name_view)).equals("Bob"));
        assertEquals("ann", text(both.findViewById(R.id.right_user_name_view)));
        both.findViewById(R.id.right_remove_view).performClick();
        until(() -> text(both.findViewById(R.id.right_user_name_view)).isEmpty());
        // After the right side is removed, ann no longer appears in the server's device list.
        assertFalse(devicesOf(me).contains("ann"));
        // The title bar's right action asks for deletion and the dialog's right button confirms
        // it. The page then closes, the cloud has no owner for the mattress, and the server no
        // longer lists it.
        both.findViewById(R.id.tv_act_right).performClick();
        dialogWith(R.id.right_btn).performClick();
        until(both::isFinishing);
        assertEquals(null, mRun.mCloud.ownerOf("MH000071"));
        assertFalse(devicesOf(me).contains("MH000071"));
    }

    @Test
    public void aMattressUnboundFromAnotherPhoneClosesItsDetailsPageWithAMessage() throws Exception {
        LoginResult.Data me = mRun.account("cal");
        mRun.api("device/bind?type=1&device_id=MH000073", me);
        mRun.mCloud.bind(me.zc_username, "MH000073");
        mMattress = new WifiMattress(mRun.mCloud, "MH000073").start(true);
        mRun.start(me).findViewById(R.id.menu_view).performClick();
        DeviceActivity devices = mRun.follow(DeviceActivity.class);
        ViewGroup list = devices.findViewById(R.id.list_contain_view);
        until(() -> list.getChildCount() == 2 && "Online".equals(text(list.getChildAt(0), R.id.online_status_view)));
        // Unbound on the server only after the list showed the mattress online, so the row is
        // still there to be tapped.
        mRun.api("device/unbind?type=1&device_id=MH000073", me);
        View row = list.getChildAt(0).findViewById(R.id.device_normal_contain_view);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Activity page = mRun.follow(DeviceDetailSingleActivity.class);
        // The detail page closes by itself and leaves a toast with the device-user loading error
        // text.
        until(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.text_device_detail_loading_device_user_error), ShadowToast.getTextOfLatestToast());
    }

    /** The account's devices as the server has them. */
    private String devicesOf(LoginResult.Data login) {
        try {
            // Any failure becomes an AssertionError, so the method declares no checked exception
            // and can be used inside the conditions given to until.
            return mRun.api("device/get-user-device", login).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Places the family member on that side of the device page: the member list, the member, confirmed. */
    private void place(Activity page, int side, String nick) throws Exception {
        until(() -> page.findViewById(side).getTag(R.id.image_tag) != null); // the page's device info has come
        page.findViewById(side).performClick();
        SubUserListActivity members = mRun.follow(SubUserListActivity.class);
        RecyclerView list = members.findViewById(R.id.list_view);
        until(() -> list.getAdapter().getItemCount() > 1);
        // Measured and laid out so the rows exist as child views before they are searched.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Taps the avatar of every row whose name equals nick.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.name_view).equals(nick)) {
                list.getChildAt(i).findViewById(R.id.head_view).performClick();
            }
        }
        // If the member page is still open and the latest dialog has a left button, that button
        // confirms the choice.
        if (!members.isFinishing() && ShadowDialog.getLatestDialog().findViewById(R.id.left_btn) != null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        }
        until(members::isFinishing);
        mRun.settle();
        // The left avatar's id selects the left name view; any other id selects the right one.
        TextView name = page.findViewById(side == R.id.left_avatar_view ? R.id.left_user_name_view : R.id.right_user_name_view);
        until(() -> text(name).equals(nick));
        assertEquals(nick, text(name));
    }

    /** Waits (at most 15 s) until the SDK has answered no list or status query for a second. */
    private static void sdkQuiet() throws InterruptedException {
        // A one-element array lets the listener's callbacks update the time that the condition
        // reads. It starts at the current time, so the wait always lasts more than a second.
        long[] last = {System.currentTimeMillis()};
        RalvitraSDKListener listener = new RalvitraSDKListener() {
            @Override
            public void onQueryDeviceList(Result result, DeviceListInfo deviceList) {
                last[0] = System.currentTimeMillis();
            }

            @Override
            public void onQueryDeviceStatus(Result result, DeviceStatus deviceStatus) {
                last[0] = System.currentTimeMillis();
            }
        };
        // The listener is set only for the length of the wait and removed right after.
        RalvitraSDK.getInstance().setSdkListener(listener);
        // Holds once more than 1000 ms have passed since the last list or status answer, or since
        // the start if none came.
        until(() -> System.currentTimeMillis() - last[0] > 1000);
        RalvitraSDK.getInstance().removeSdkListener(listener);
    }

    private static void joinWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        // Reports an active, connected Wi-Fi network and a Wi-Fi connection with the given SSID,
        // so the app sees the phone on that network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** Whether the screen shows this text. */
    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects the views that render the text; the result is true only if at least one of them
        // is shown.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }

    /** A view of the dialog the app shows next, once it is showing. */
    private static View dialogWith(int id) throws InterruptedException {
        // Waits until the latest dialog is showing and holds the view, so an older dialog without
        // that id does not end the wait.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static View update(View row) {
        return row.findViewById(R.id.device_update_contain_view);
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    // Casts to TextView, so the id must name a TextView or one of its subclasses.
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
