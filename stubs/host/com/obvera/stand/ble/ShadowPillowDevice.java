// Stand-in for the phone's side of a remote Bluetooth device when it is the pillow (Pillow):
// connectGatt links the pillow to the new BluetoothGatt. toString() gives the full address, as a
// phone gives an app with the app's target SDK (Android 15 redacts it for newer targets).
package com.obvera.stand.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowPillowDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice mDevice;

    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        Pillow pillow = Pillow.find(mDevice.getAddress());
        if (pillow != null) {
            pillow.attach(gatt);
        }
        return gatt;
    }

    @Implementation
    @Override
    public String toString() {
        return mDevice.getAddress();
    }
}
