// Stand-in for the radio side of the phone's Bluetooth adapter towards the pillow (Pillow): an
// old-style LE scan (startLeScan) hears each pillow that is placed and not linked, as an
// advertisement with its name, again and again at the pillow's own interval while the scan runs.
package com.obvera.stand.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@Implements(BluetoothAdapter.class)
public class ShadowPillowAdapter extends ShadowBluetoothAdapter {

    private static final long ADVERTISING_INTERVAL = 200;

    @RealObject
    private BluetoothAdapter mAdapter;

    @Implementation
    protected boolean startLeScan(final BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(callback);
        if (started) {
            List<Pillow> pillows = Pillow.pillows();
            for (int i = 0; i < pillows.size(); i++) {
                advertise(pillows.get(i), callback, ADVERTISING_INTERVAL + 30 * i);
            }
        }
        return started;
    }

    // The pillow advertises at its own interval while it is in range and the scan runs; each
    // advertisement reaches the callback on the main looper.
    private void advertise(final Pillow pillow, final BluetoothAdapter.LeScanCallback callback, final long interval) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Pillow.pillows().contains(pillow) && getLeScanCallbacks().contains(callback)) {
                    if (pillow.isAdvertising()) {
                        BluetoothDevice device = mAdapter.getRemoteDevice(pillow.getAddress());
                        shadowOf(device).setName(pillow.getName());
                        callback.onLeScan(device, -60, advertisement(pillow.getName()));
                    }
                    handler.postDelayed(this, interval);
                }
            }
        }, interval);
    }

    // flags (LE general discoverable, no BR/EDR), then the complete local name
    private static byte[] advertisement(String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + text.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (text.length + 1);
        record[4] = 0x09;
        System.arraycopy(text, 0, record, 5, text.length);
        return record;
    }
}
