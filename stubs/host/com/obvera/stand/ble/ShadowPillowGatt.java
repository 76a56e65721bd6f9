// Stand-in for the link between the phone's BluetoothGatt and the pillow (Pillow): every write
// reaches the pillow (Robolectric's own shadow keeps only the last one), so do the notification
// descriptor writes; close and disconnect end the pillow's side of the link. A closed gatt
// writes nothing.
package com.obvera.stand.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowPillowGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt mGatt;

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (isClosed()) {
            return false;
        }
        byte[] value = characteristic.getValue();
        boolean written = super.writeCharacteristic(characteristic);
        Pillow pillow = pillow();
        if (written && pillow != null) {
            pillow.onWrite(mGatt, value);
        }
        return written;
    }

    @Implementation
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (isClosed()) {
            return false;
        }
        boolean written = super.writeDescriptor(descriptor);
        Pillow pillow = pillow();
        if (written && pillow != null) {
            pillow.onDescriptorWrite(mGatt, descriptor);
        }
        return written;
    }

    @Implementation
    protected void disconnect() {
        super.disconnect();
        Pillow pillow = pillow();
        if (pillow != null) {
            pillow.detach(mGatt);
        }
    }

    @Implementation
    protected void close() {
        super.close();
        Pillow pillow = pillow();
        if (pillow != null) {
            pillow.detach(mGatt);
        }
    }

    private Pillow pillow() {
        return Pillow.find(mGatt.getDevice().getAddress());
    }
}
