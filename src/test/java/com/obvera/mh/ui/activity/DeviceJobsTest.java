package com.obvera.mh.ui.activity;

import static com.obvera.mh.ui.activity.MainScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.model.LoginResult;
import com.obvera.stand.ble.Pillow;
import com.obvera.stand.ble.ShadowPillowAdapter;
import com.obvera.stand.ble.ShadowPillowDevice;
import com.obvera.stand.ble.ShadowPillowGatt;
import com.obvera.stand.iot.WifiMattress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The device jobs, each run from the main screen with the API, IoT cloud, mattress and pillow stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPillowAdapter.class, ShadowPillowDevice.class, ShadowPillowGatt.class})
public class DeviceJobsTest {

    private static final String PILLOW = "C47F510A2B3C";
    private MainScreen mRun;
    private WifiMattress mMattress;

    @Before
    public void setUp() throws Exception {
        mRun = new MainScreen();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        mRun.stop();
        if (mMattress != null) {
            mMattress.stop();
        }
        ReflectionHelpers.setStaticField(BleManager.class, "sBleManager", null);
    }

    /** A mattress online in the cloud and a pillow nearby, both bound to this account. */
    private LoginResult.Data accountWithBothDevices(String name) throws Exception {
        LoginResult.Data login = mRun.account(name);
        mRun.api("device/bind?type=1&device_id=MH000051", login);
        mRun.api("device/bind?type=2&device_id=" + PILLOW, login);
        mRun.mCloud.bind(login.zc_username, "MH000051");
        mMattress = new WifiMattress(mRun.mCloud, "MH000051").start(true);
        Pillow.place("C4:7F:51:0A:2B:3C", "Pillow-2B3C");
        return login;
    }

    @Test
    public void deviceListShowsBothDevicesOnlineWithTheirFirmwareUpdates() throws Exception {
        mRun.mCloud.publishFirmware("1.0.1");
        TabsActivity tabs = mRun.start(accountWithBothDevices("list"));
        // the main screen connects the bound pillow, which tells its version
        until(() -> BleManager.getInstance().getDeviceInfo(PILLOW) != null
                && BleManager.getInstance().getDeviceInfo(PILLOW).getVersion() != null);

        tabs.findViewById(R.id.menu_view).performClick();
        DeviceActivity devices = mRun.follow(DeviceActivity.class);
        ViewGroup list = devices.findViewById(R.id.list_contain_view);
        until(() -> list.getChildCount() == 3 && update(list.getChildAt(0)).isShown() && update(list.getChildAt(1)).isShown());

        View mattress = list.getChildAt(0), pillow = list.getChildAt(1);
        assertEquals("0051", text(mattress, R.id.device_number_view));
        assertEquals("Online", text(mattress, R.id.online_status_view));
        assertEquals("New firmware 1.0.1 available", text(mattress, R.id.device_update_status_view));
        assertEquals("3C", text(pillow, R.id.device_number_view).substring(2));
        assertEquals("Online", text(pillow, R.id.online_status_view));
        assertEquals("New firmware 0.0.077 available", text(pillow, R.id.device_update_status_view));
    }

    private static View update(View row) {
        return row.findViewById(R.id.device_update_contain_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
