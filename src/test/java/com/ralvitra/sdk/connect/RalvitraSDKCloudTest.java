/*
 * Drives the RalvitraSDK singleton end to end against an in-process IotCloud and WifiMattress.
 * logIn starts the cloud, registers a user, wires the SDK to the addresses in the
 * obvera.sdk.server and obvera.sdk.push properties, and waits for a successful login. Each test
 * then acts through the SDK or the mattress and waits for the listener callback that should
 * follow. Every callback lands on one queue as an array whose first element names the event, and
 * await drains that queue. logOut logs out and stops the mattress and the cloud before the
 * listener is removed.
 */
package com.ralvitra.sdk.connect;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obvera.stand.iot.IotCloud;
import com.obvera.stand.iot.WifiMattress;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.Result;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK against the IoT cloud and mattress stand-ins: cloud pushes and Wi-Fi provisioning. */
@RunWith(RobolectricTestRunner.class)
public class RalvitraSDKCloudTest {

    /**
     * A blocking queue hands callbacks from whatever thread delivers them to the test thread.
     * Element 0 is the event kind; the rest are the callback's arguments in order.
     */
    private final BlockingQueue<Object[]> mEvents = new LinkedBlockingQueue<>();
    private final RalvitraSDKListener mListener = new RalvitraSDKListener() {
        @Override
        public void onUserLogin(Result result, String userId) {
            mEvents.add(new Object[]{"login", result});
        }

        @Override
        public void onQueryDeviceList(Result result, DeviceListInfo deviceList) {
            mEvents.add(new Object[]{"list", result, deviceList});
        }

        @Override
        public void onQueryDeviceStatus(Result result, DeviceStatus deviceStatus) {
            mEvents.add(new Object[]{"status", result, deviceStatus});
        }

        @Override
        public void onDeviceOnOffline(String deviceId, RalvitraSDKConstant.DeviceOnOffline state) {
            mEvents.add(new Object[]{"onoff", deviceId, state});
        }

        @Override
        public void onAddDevice(Result result, String deviceId) {
            mEvents.add(new Object[]{"add", result, deviceId});
        }
    };
    private final RalvitraSDK mSdk = RalvitraSDK.getInstance();
    private IotCloud mCloud;
    private WifiMattress mMattress;

    @Before
    public void logIn() throws Exception {
        mCloud = new IotCloud().start();
        mCloud.addUser("zc_user", "zc_pass");
        Application app = RuntimeEnvironment.getApplication();
        mSdk.startSDK(app, null);
        mSdk.setContext(app);
        mSdk.setSdkListener(mListener);
        mSdk.setServerAddress(System.getProperty("obvera.sdk.server"), System.getProperty("obvera.sdk.push"));
        // Login completes through onUserLogin rather than a return value, so the result is read
        // from the queue; 0 from getSuccess means success here.
        mSdk.userLogin("zc_user", "zc_pass", 16);
        assertEquals(0, ((Result) await("login")[1]).getSuccess());
    }

    @After
    public void logOut() throws Exception {
        mSdk.userLogout();
        // Every test must assign mMattress, because logOut stops it without a check.
        mMattress.stop();
        mCloud.stop();
        Thread.sleep(300);
        mSdk.removeSdkListener(mListener);
    }

    @Test
    public void cloudOnlineAndOfflinePushesAreReportedAsWan() throws Exception {
        // The cloud binding is made before the mattress starts, so its first online push already
        // belongs to this user and is reported.
        mCloud.bind("zc_user", "MH0001");
        mMattress = new WifiMattress(mCloud, "MH0001").start(true);
        Object[] online = await("onoff");
        assertEquals("MH0001", online[1]);
        assertEquals(RalvitraSDKConstant.DeviceOnOffline.DEVICE_WAN_ONLINE, online[2]);

        // Going offline must produce a second onoff event, this time DEVICE_WAN_OFFLINE.
        mMattress.setOnline(false);
        assertEquals(RalvitraSDKConstant.DeviceOnOffline.DEVICE_WAN_OFFLINE, await("onoff")[2]);
    }

    @Test
    public void pushesStillArriveAfterTheCloudsSequenceWrapsPast65535() throws Exception {
        // Logging out first lets the new login start with the cloud's push sequence at 65534. The
        // three state pushes below (online from start, then offline, then online) run the sequence
        // past 65535. All three must still arrive, in that order.
        mSdk.userLogout();
        mCloud.startPushSequenceAt(65534);
        Thread.sleep(300);
        mSdk.userLogin("zc_user", "zc_pass", 16);
        assertEquals(0, ((Result) await("login")[1]).getSuccess());
        mCloud.bind("zc_user", "MH0004");
        mMattress = new WifiMattress(mCloud, "MH0004").start(true);
        mMattress.setOnline(false);
        mMattress.setOnline(true);
        assertEquals(RalvitraSDKConstant.DeviceOnOffline.DEVICE_WAN_ONLINE, await("onoff")[2]);
        assertEquals(RalvitraSDKConstant.DeviceOnOffline.DEVICE_WAN_OFFLINE, await("onoff")[2]);
        assertEquals(RalvitraSDKConstant.DeviceOnOffline.DEVICE_WAN_ONLINE, await("onoff")[2]);
    }

    @Test
    public void deviceListLoadsADeviceWithAShortModel() throws Exception {
        mCloud.bind("zc_user", "MH0003");
        // The four-character model "MAT1" must come back unchanged as the listed device's type.
        mCloud.setModel("MH0003", "MAT1");
        mMattress = new WifiMattress(mCloud, "MH0003").start(true);
        mSdk.queryDeviceList();
        Object[] list = await("list");
        assertEquals(0, ((Result) list[1]).getSuccess());
        assertEquals("MH0003", ((DeviceListInfo) list[2]).getDeviceList().get(0).getId());
        assertEquals("MAT1", ((DeviceListInfo) list[2]).getDeviceList().get(0).getType());
    }

    @Test
    public void provisionedMattressIsBoundAndItsStatusCanBeQueried() throws Exception {
        // MH0002 is never bound with mCloud.bind; the mattress only knows the network that
        // addDevice sends, so any binding checked below comes from provisioning.
        mMattress = new WifiMattress(mCloud, "MH0002").network("HomeNet", "secret").start(false);

        mSdk.addDevice("HomeNet", "secret", RalvitraSDKConstant.NO_SCAN_CODE);
        Object[] added = await("add");
        assertEquals(0, ((Result) added[1]).getSuccess());
        assertEquals("MH0002", added[2]);
        // ownerOf confirms that the cloud itself recorded the bind, not only the SDK callback.
        assertEquals("zc_user", mCloud.ownerOf("MH0002"));

        mSdk.queryDeviceStatus("MH0002");
        Object[] status = await("status");
        assertEquals(0, ((Result) status[1]).getSuccess());
        assertEquals("MH0002", ((DeviceStatus) status[2]).getDeviceId());
    }

    /**
     * Polls with the time left until one 20-second deadline, so unrelated events never extend the
     * wait. Events of any other kind are dropped for good. Once the remaining time reaches zero or
     * below, poll returns null without blocking, and the loop ends in the AssertionError.
     */
    private Object[] await(String kind) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        Object[] event;
        while ((event = mEvents.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (kind.equals(event[0])) {
                return event;
            }
        }
        throw new AssertionError("no " + kind + " event");
    }
}
