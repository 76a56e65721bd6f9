/*
 * Checks that a stored session carries the launcher through to the main screen and into the IoT
 * cloud, so the device list shows a bound mattress as online. The account, the API binding, the
 * cloud binding and a simulated mattress are all set up before the app starts.
 */
package com.obvera.mh.ui.activity;

import static com.obvera.mh.ui.activity.MainScreen.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.model.LoginResult;
import com.obvera.stand.iot.WifiMattress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageIotLoginTest {

    /**
     * Created inside the test rather than before it, and stopped with the mattress after.
     */
    private MainScreen mRun;
    private WifiMattress mMattress;

    @After
    public void stopStandIns() throws Exception {
        mRun.stop();
        mMattress.stop();
    }

    @Test
    public void savedSessionLogsIntoTheIotCloudAndTheDeviceListShowsTheBoundMattressOnline() throws Exception {
        mRun = new MainScreen();
        LoginResult.Data login = mRun.account("saved");
        mRun.api("device/bind?type=1&device_id=MH000042", login);
        mRun.mCloud.bind(login.zc_username, "MH000042");
        mMattress = new WifiMattress(mRun.mCloud, "MH000042").start(true);

        // the launcher, with the stored session, goes on to the main screen and logs in to the cloud
        TabsActivity tabs = mRun.start(login);
        // The main screen's list_view holds the device rows.
        RecyclerView list = tabs.findViewById(R.id.list_view);
        // the row is drawn from the API's device list, its online state from the IoT cloud's
        until(() -> list.getChildCount() > 0 && cover(list.getChildAt(0)) == R.drawable.ic_device_mattress_select_small);
        View row = list.getChildAt(0);
        // The number shown matches the last four characters of the device id.
        assertEquals("0042", ((TextView) row.findViewById(R.id.tv_device_number)).getText().toString());
        // The selected mattress icon marks the online state.
        assertEquals(R.drawable.ic_device_mattress_select_small, cover(row));
    }

    private static int cover(View row) {
        // Gives the drawable resource the cover image was made from, read through Robolectric's
        // drawable shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.device_cover_view)).getDrawable()).getCreatedFromResId();
    }
}
