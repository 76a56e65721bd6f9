/*
 * Runs as a started Android service that keeps a static reference to itself and owns a GATT
 * callback for a Bluetooth LE connection. When the connection reaches the connected state the
 * callback starts service discovery. When discovery succeeds it caches one GATT service and one
 * characteristic, each looked up by a fixed UUID. The static reference is set in onCreate and
 * cleared in onDestroy, so instance() returns null before the service is created and after it is
 * destroyed. onBind returns null, so clients cannot bind and reach the service through instance()
 * instead.
 */
package com.obvera.mh.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.obvera.mh.util.KLog;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class BleService extends Service {
    /**
     * Written only by onCreate and onDestroy and read through instance().
     */
    private static BleService sBleService;
    private BluetoothDevice mDevice;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Both stay null until a discovery attempt reports GATT_SUCCESS, then keep the last lookup
     * result.
     */
    private BluetoothGattService mGattService;
    private BluetoothGattCharacteristic mCharacteristic;

    /**
     * Turned into a UUID with UUID.fromString on every successful discovery, not once.
     */
    private static final String SERVICE_UUID = "0000e0ff-3c17-d293-8e48-14fe2e4da212";
    private static final String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // discoverServices only reports whether discovery could be started; the services
                // arrive later in onServicesDiscovered.
                boolean discoverServicesStatus = gatt.discoverServices();
                KLog.e("Attempting to start service discovery:" + discoverServicesStatus);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                KLog.e("disconnect");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            KLog.e("FK");
            // Any non-success status leaves the previously cached service and characteristic
            // untouched.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                KLog.e("FK");
                mGattService = gatt.getService(UUID.fromString(SERVICE_UUID));
                mCharacteristic = mGattService.getCharacteristic(UUID.fromString(CHARACTERISTIC_UUID));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            KLog.e("FK");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            KLog.e("FK");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
        }
    };

    public static BleService instance() {
        return sBleService;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means bindService yields no interface; the service is used only after
        // being started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sBleService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        intent.getAction();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        sBleService = null;
        super.onDestroy();
    }

    public void initData(BluetoothDevice device, BluetoothGatt gatt) {
    }

    /**
     * Holds the service through a WeakReference, so pending messages do not keep a destroyed
     * service in memory, and checks for null before use.
     */
    private static class MHandler extends Handler {

        private final WeakReference<BleService> mService;

        public MHandler(BleService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BleService service = mService.get();
            if (service != null) {
                int what = msg.what;
            }
        }
    }
}
