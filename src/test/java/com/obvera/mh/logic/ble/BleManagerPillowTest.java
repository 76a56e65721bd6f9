/*
 * Each test places a simulated pillow at ADDRESS under the Bluetooth shadows and takes the
 * BleManager singleton. It drives the manager through scanAndConnect and then one feature,
 * advancing the main looper's clock with idle so the manager's timers and replies run. Every
 * listener appends a string to mEvents, and the assertions check those strings together with the
 * state the pillow recorded. tearDown clears the singleton so each test starts with a new manager
 * and no listeners or connection left over.
 */
package com.obvera.mh.logic.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.obvera.mh.logic.db.DbUtil;
import com.obvera.mh.model.BleMonitorData;
import com.obvera.mh.model.BleReportData;
import com.obvera.mh.model.ReportFileTable;
import com.obvera.mh.util.MUtil;
import com.obvera.stand.ble.Pillow;
import com.obvera.stand.ble.ShadowPillowAdapter;
import com.obvera.stand.ble.ShadowPillowDevice;
import com.obvera.stand.ble.ShadowPillowGatt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * BleManager's protocol against the stand-in pillow: scan, connect, live data, device attributes,
 * operations, the flash pull with reassembly and resend, and the firmware transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPillowAdapter.class, ShadowPillowDevice.class, ShadowPillowGatt.class})
public class BleManagerPillowTest {

    private static final String ADDRESS = "C4:7F:51:0A:2B:3C";
    // ADDRESS with the colons removed; the connect listener and the manager's per-device lookups
    // use this form.
    private static final String DEVICE_ID = "C47F510A2B3C";
    // A single list shared by all listeners in arrival order; tests check its last entry or a
    // slice of it.
    private final List<String> mEvents = new ArrayList<>();
    private Context mContext;
    private BleManager mBle;
    private Pillow mPillow;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // The manager scans through the default adapter, enabled here before the pillow is placed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mPillow = Pillow.place(ADDRESS, "Pillow-2B3C");
        mBle = BleManager.getInstance();
    }

    @After
    public void tearDown() {
        // BleManager keeps its instance in the static field sBleManager; without this reset,
        // getInstance in the next test would return a manager that is still connected and still
        // has this test's listeners.
        ReflectionHelpers.setStaticField(BleManager.class, "sBleManager", null);
    }

    // idleFor advances the looper's virtual clock and runs every delayed post that falls due in
    // that span, so no real time passes.
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void scanAndConnect() {
        final List<BluetoothDevice> found = new ArrayList<>();
        mBle.setBleScanListener(new BleScanListener() {
            public void onFindDevice(BluetoothDevice device) {
                found.add(device);
            }

            public void onScanFinish() {
                mEvents.add("scan finished");
            }
        });
        mBle.addBleConnectListener((id, connected) -> mEvents.add(id + " " + connected));
        mBle.scanLeDevice(true);
        // The scan must end within these six seconds, because the first test expects "scan
        // finished" to be logged before the connect event.
        idle(6);
        // the pillow advertises again and again while the scan runs
        assertEquals(1, new HashSet<>(found).size());
        mBle.connect(mContext, found.get(0));
        idle(2);
    }

    @Test
    public void foundPillowConnectsAndStreamsLiveDataAndItsAttributes() {
        List<BleMonitorData> live = new ArrayList<>();
        mBle.setBleMonitorListener(live::add);
        mBle.setBleWireDisconnectListener(() -> mEvents.add("wire"));
        // The two flags come back from the manager as the int 1 in isBodyMove and isOnBed.
        mPillow.setLive(71, 17, true, true);
        scanAndConnect();
        idle(2);

        // The exact list shows the order: the scan ends first, then exactly one connect event, and
        // no wire event before the pillow's wire is cut.
        assertEquals("[scan finished, " + DEVICE_ID + " true]", mEvents.toString());
        assertTrue(mBle.deviceIsOnline(DEVICE_ID));
        BleMonitorData last = live.get(live.size() - 1);
        assertEquals(71, last.getHeart());
        assertEquals(17, last.getBreath());
        assertEquals(1, last.isBodyMove());
        assertEquals(1, last.isOnBed());
        assertEquals("PLW-V0.0.076", mBle.getDeviceInfo(DEVICE_ID).getVersion());
        // the pillow's time request was answered with the phone's Unix seconds
        assertEquals(System.currentTimeMillis() / 1000, mPillow.getClock(), 5);

        mPillow.setWireDisconnected(true);
        idle(1);
        assertEquals("wire", mEvents.get(mEvents.size() - 1));
    }

    @Test
    public void lightVibrationAndBlockQueryReachThePillowAndComeBack() {
        scanAndConnect();
        mBle.setBleLightStatusListener(open -> mEvents.add("light " + open));
        mBle.setBleQueryFlashContentListener(count -> mEvents.add("blocks " + count));
        // A single stored sample, so the block query below must answer with a count of 1.
        mPillow.store(new Pillow.Sample(1700000000L, 60, 14, false, 0, 0, 0, 0));

        mBle.sendSwitchLightCommand(true);
        mBle.sendSetLightLevelCommand(120);
        mBle.sendSetShockLevelCommand(2);
        // The four commands go out back to back without waiting on each other; only the presence
        // of both replies is checked, not their order.
        mBle.sendQueryFlashCommand();
        idle(1);

        assertTrue(mEvents.contains("light true") && mEvents.contains("blocks 1"));
        assertTrue(mPillow.isLightOn());
        assertEquals(120, mPillow.getLightLevel());
        assertEquals(2, mPillow.getShockLevel());
    }

    // Maps each pull outcome to an event string; the progress callbacks are ignored.
    private BlePullReportListener pullListener() {
        return new BlePullReportListener() {
            public void onPullReportProgressUpdate(int percent) {
            }

            public void onPullReportSucceed(int pageCount) {
                mEvents.add("pulled");
            }

            public void onPullReportFailed() {
                mEvents.add("failed");
            }

            public void onPullReportNoData() {
                mEvents.add("no data");
            }

            public void onHandleDataProgressUpdate(int progress) {
            }
        };
    }

    @Test
    public void pullGetsEveryBlockOfTheNightResendingALostOneAndStoresItsFiles() throws Exception {
        // 2023-11-14 23:00 to 01:00 (GMT+8), one sample every 5 minutes: 25 samples, 2 blocks
        long start = 1699974000L;
        for (int i = 0; i <= 24; i++) {
            // As a worked case, sample 24 has heart 55+24=79 and an even index, so snore is false
            // and its snore count is 24. Sample 1 is odd, so snore is set and its seventh
            // argument, 300, shows up as SN_PW.
            mPillow.store(new Pillow.Sample(start + i * 300, 55 + i, 12, i % 2 == 1, 1, 2, 300, i));
        }
        scanAndConnect();
        mBle.setBlePullReportListener(pullListener());
        // One packet is lost, so the pull only ends in "pulled" with all 25 samples if the manager
        // gets the missing data sent again.
        mPillow.loseLastPacket(1);
        // "7" is the user id the stored file rows are filed under, and it is read back with
        // queryNoUploadReportFile("7").
        mBle.pullFlashData("7");
        idle(3);

        assertEquals("pulled", mEvents.get(mEvents.size() - 1));
        // The pillow records the status the manager last sent it: 1 here, and 2 after the failed
        // pull in the next test. Zero stored samples shows the pillow's flash was emptied after
        // the successful pull.
        assertEquals(1, mPillow.getReceiveStatus());
        assertEquals(0, mPillow.getStoredSamples());
        List<BleReportData.Classic> samples = new ArrayList<>();
        // Each row names a file holding a JSON array whose first element carries that file's
        // samples. Joined in query order, they must give 25 samples in time order.
        for (ReportFileTable row : DbUtil.queryNoUploadReportFile("7")) {
            String json = new String(Files.readAllBytes(new File(row.getFileName()).toPath()), StandardCharsets.UTF_8);
            samples.addAll(JSON.parseArray(json, BleReportData.class).get(0).classic);
        }
        assertEquals(25, samples.size());
        BleReportData.Classic last = samples.get(24);
        assertEquals(start + 24 * 300, last.timestamp);
        assertEquals(DEVICE_ID, last.device_id);
        assertEquals(79, last.as.HData);
        assertEquals(0, last.as.Snore);
        assertEquals(24, last.as.SnoreCount);
        assertEquals(1, samples.get(1).as.Snore);
        assertEquals(300, samples.get(1).as.SN_PW);
    }

    @Test
    public void pullFailsAfterFiveLostRepliesThenPullsAgainAndReportsNoDataFromAnEmptyPillow() {
        mPillow.store(new Pillow.Sample(1699974000L, 60, 14, false, 0, 0, 0, 0));
        scanAndConnect();
        mBle.setBlePullReportListener(pullListener());
        mPillow.loseLastPacket(5);
        mBle.pullFlashData("8");
        // Six seconds leaves room for every retry to time out before the manager gives up.
        idle(6);
        assertEquals("failed", mEvents.get(mEvents.size() - 1));
        assertEquals(2, mPillow.getReceiveStatus());
        // After the failure the sample is still held by the pillow, which is why the next pull can
        // succeed.
        assertEquals(1, mPillow.getStoredSamples());

        // the pillow still holds the night: the next pull gets it
        mBle.pullFlashData("8");
        idle(3);
        assertEquals("pulled", mEvents.get(mEvents.size() - 1));
        assertEquals(0, mPillow.getStoredSamples());

        // With the first pillow gone, the scan below again finds exactly one device: the new,
        // empty one.
        mPillow.leave();
        Pillow.place("C4:7F:51:0A:2B:3D", "Pillow-2B3D");
        scanAndConnect();
        mBle.pullFlashData("8");
        idle(1);
        assertEquals("no data", mEvents.get(mEvents.size() - 1));
    }

    @Test
    public void firmwareGoesOverInBlocksAndThePillowChecksItsMd5() throws Exception {
        // A 450-byte image whose bytes are i*7 cut down to 8 bits, so a mis-ordered or dropped
        // block would fail the array comparison.
        byte[] image = new byte[450];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        // updateFirmware reads the image from this path, so the file and its parent folder must
        // exist first.
        File file = new File(MUtil.getBleFirmwarePath(mContext));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);
        scanAndConnect();
        mBle.setBleFirmwareUpdateListener(new BleFirmwareUpdateListener() {
            public void onProgressUpdate(int progress) {
                mEvents.add(progress + "%");
            }

            public void onSucceed() {
                mEvents.add("updated");
            }

            public void onFiled() {
                mEvents.add("update failed");
            }
        });
        mBle.updateFirmware(mContext, "PLW-V0.0.077");
        idle(2);

        // subList(2, …) skips the two events scanAndConnect logged; the pillow then reports three
        // progress steps before success.
        assertEquals("[33%, 66%, 100%, updated]", mEvents.subList(2, mEvents.size()).toString());
        assertArrayEquals(image, mPillow.getFirmware());
        assertEquals("PLW-V0.0.077", mPillow.getVersion());
    }
}
