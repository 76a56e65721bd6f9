// Stand-in for the sleep pillow, a Bluetooth LE peripheral that can't be had here. It plays the
// device's side of the protocol through Robolectric's Bluetooth shadows (ShadowPillowAdapter,
// ShadowPillowDevice, ShadowPillowGatt): it advertises to old-style LE scans, offers service
// e0ff with the one characteristic ffe1, and answers the frames the app writes
// (FA | LEN | CRC-8/MAXIM | TYPE | payload) with notifications posted to the main looper, split
// into 20-byte packets as the air carries them. The run places pillows, sets what they sense and
// gives them the samples of the nights they hold.
package com.obvera.stand.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class Pillow {

    static final UUID SERVICE = UUID.fromString("0000e0ff-3c17-d293-8e48-14fe2e4da212");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int PRE = 0xfa;
    private static final int PACKET = 20;
    private static final int RECORDS_PER_BLOCK = 24;    // 14 + 23 * 10 = 244 payload bytes, LEN <= 255
    private static final long LIVE_PERIOD = 1000;

    private static final List<Pillow> sPillows = new ArrayList<>();
    private static Object sRun;

    private final String mAddress;
    private final String mName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Sample> mFlash = new ArrayList<>();
    private String mVersion = "PLW-V0.0.076";      // a 12-byte field in the attribute and firmware frames
    private int mHeart = 62;
    private int mBreath = 15;
    private boolean mMoving;
    private boolean mOnBed = true;
    private boolean mLightOn;
    private int mLightLevel = 100;
    private int mShockLevel = 3;
    private boolean mWireDisconnected;
    private long mClock;
    private long mClockSetAt;
    private int mReceiveStatus;
    private int mLostReplies;
    private byte[] mFirmware = new byte[0];

    // the link with one phone
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    private boolean mNotifying;
    private boolean mMonitoring;
    private final ByteArrayOutputStream mIncoming = new ByteArrayOutputStream();
    private List<byte[]> mBlocks;
    private int mBlocksSamples;
    private String mNewVersion;
    private int mImageBlocks;
    private int mImageNext;
    private byte[] mImageMd5;
    private ByteArrayOutputStream mImage;

    private final Runnable mLive = new Runnable() {
        @Override
        public void run() {
            send(frame(0x02, mHeart, mBreath, 0, mMoving ? 1 : 0, 0, mOnBed ? 1 : 0));
            mHandler.postDelayed(this, LIVE_PERIOD);
        }
    };

    /** One sample of a night, as the pillow keeps it in flash. */
    public static class Sample {
        final long mTime;
        final int mHeart;
        final int mBreath;
        final boolean mSnore;
        final int mGateM;
        final int mGateO;
        final int mSnorePower;
        final int mSnoreCount;

        public Sample(long timeSeconds, int heart, int breath, boolean snore, int gateM, int gateO, int snorePower, int snoreCount) {
            mTime = timeSeconds;
            mHeart = heart;
            mBreath = breath;
            mSnore = snore;
            mGateM = gateM;
            mGateO = gateO;
            mSnorePower = snorePower;
            mSnoreCount = snoreCount;
        }

        private void write(ByteArrayOutputStream out) {
            out.write(mHeart);
            out.write((mBreath & 0x7f) | (mSnore ? 0x80 : 0));
            out.write(mGateM);
            out.write(mGateO & 0xff);
            out.write(mGateO >> 8 & 0xff);
            out.write(mSnorePower & 0xff);
            out.write(mSnorePower >> 8 & 0xff);
            out.write(mSnoreCount);
        }
    }

    private Pillow(String address, String name) {
        mAddress = address;
        mName = name;
    }

    /** Switches a pillow on near the phone; a new run (test) starts with none. */
    public static Pillow place(String address, String name) {
        Pillow pillow = new Pillow(address, name);
        pillows().add(pillow);
        return pillow;
    }

    static List<Pillow> pillows() {
        if (sRun != RuntimeEnvironment.getApplication()) {
            sRun = RuntimeEnvironment.getApplication();
            sPillows.clear();
        }
        return sPillows;
    }

    static Pillow find(String address) {
        for (Pillow pillow : pillows()) {
            if (pillow.mAddress.equals(address)) {
                return pillow;
            }
        }
        return null;
    }

    String getAddress() {
        return mAddress;
    }

    String getName() {
        return mName;
    }

    boolean isAdvertising() {
        return mGatt == null;
    }

    // ---- what the run sets and reads

    public void setLive(int heart, int breath, boolean moving, boolean onBed) {
        mHeart = heart;
        mBreath = breath;
        mMoving = moving;
        mOnBed = onBed;
    }

    public void store(Sample... samples) {
        mFlash.addAll(Arrays.asList(samples));
    }

    /** The wire of the pillow's sensor comes loose (true); the pillow reports it at once. */
    public void setWireDisconnected(boolean disconnected) {
        mWireDisconnected = disconnected;
        if (mMonitoring) {
            send(attrFrame());
        }
    }

    /** The last packet of each of the next block replies of a flash pull is lost on the air. */
    public void loseLastPacket(int replies) {
        mLostReplies = replies;
    }

    /** The pillow goes out of range: the link drops. */
    public void leave() {
        BluetoothGatt gatt = mGatt;
        pillows().remove(this);
        if (gatt != null) {
            detach(gatt);
            shadowOf(gatt).notifyDisconnection(mAddress);
        }
    }

    public boolean isLightOn() {
        return mLightOn;
    }

    public int getLightLevel() {
        return mLightLevel;
    }

    public int getShockLevel() {
        return mShockLevel;
    }

    public String getVersion() {
        return mVersion;
    }

    public byte[] getFirmware() {
        return mFirmware;
    }

    /** The pillow's clock in Unix seconds, 0 until the phone has told it the time. */
    public long getClock() {
        return mClock == 0 ? 0 : mClock + (SystemClock.uptimeMillis() - mClockSetAt) / 1000;
    }

    /** The last receive status of a flash pull: 1 ok, 2 failed, 0 none yet. */
    public int getReceiveStatus() {
        return mReceiveStatus;
    }

    /** Samples still held in flash. */
    public int getStoredSamples() {
        return mFlash.size();
    }

    // ---- the link, driven by the shadows

    void attach(final BluetoothGatt gatt) {
        detach(mGatt);
        mGatt = gatt;
        mCharacteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        mCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(mCharacteristic);
        shadowOf(gatt).addDiscoverableService(service);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGatt == gatt) {
                    shadowOf(gatt).notifyConnection(mAddress);
                }
            }
        }, 100);
    }

    void detach(BluetoothGatt gatt) {
        if (gatt == null || gatt != mGatt) {
            return;
        }
        mGatt = null;
        mNotifying = false;
        mMonitoring = false;
        mHandler.removeCallbacksAndMessages(null);
        mIncoming.reset();
        mBlocks = null;
        mImage = null;
    }

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        if (gatt == mGatt && CCCD.equals(descriptor.getUuid())) {
            mNotifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
    }

    /** Bytes of one write; frames longer than a packet (firmware) come in several. */
    void onWrite(BluetoothGatt gatt, byte[] value) {
        if (gatt != mGatt || value == null) {
            return;
        }
        // a whole frame written on its own between the packets of a long one (a late heartbeat)
        if (mIncoming.size() > 0 && isFrame(value)) {
            handle(value);
            return;
        }
        mIncoming.write(value, 0, value.length);
        byte[] in = mIncoming.toByteArray();
        int at = 0;
        while (in.length - at >= 2 && (in[at] & 0xff) == PRE && in.length - at >= (in[at + 1] & 0xff) + 2) {
            int end = at + (in[at + 1] & 0xff) + 2;
            handle(Arrays.copyOfRange(in, at, end));
            at = end;
        }
        if (at < in.length && (in[at] & 0xff) != PRE) {
            at = in.length;
        }
        mIncoming.reset();
        mIncoming.write(in, at, in.length - at);
    }

    private static boolean isFrame(byte[] f) {
        return f.length >= 4 && (f[0] & 0xff) == PRE && (f[1] & 0xff) + 2 == f.length && crc8(f, 3, f.length) == f[2];
    }

    private void handle(byte[] f) {
        if (!isFrame(f)) {
            return;
        }
        int type = f[3] & 0xff;
        switch (type) {
            case 0x01:      // heartbeat
                break;
            case 0x02:      // start monitor
                if (f.length > 4 && f[4] == 0x01 && !mMonitoring) {
                    mMonitoring = true;
                    send(attrFrame());
                    send(frame(0x05));
                    mHandler.postDelayed(mLive, LIVE_PERIOD);
                }
                break;
            case 0x03:      // flash transfer
                handleTransfer(f);
                break;
            case 0x04:      // operation
                if (f.length > 6 && f[4] == 0x01) {
                    operate(f[5], f[6] & 0xff);
                }
                break;
            case 0x05:      // the phone's time
                if (f.length >= 8) {
                    mClock = (f[4] & 0xffL) | (f[5] & 0xffL) << 8 | (f[6] & 0xffL) << 16 | (f[7] & 0xffL) << 24;
                    mClockSetAt = SystemClock.uptimeMillis();
                }
                break;
            case 0x07:      // firmware
                handleFirmware(f);
                break;
            case 0x09:      // stored-block query
                int count = blocks().size();
                send(frame(0x09, count & 0xff, count >> 8 & 0xff));
                break;
            case 0x0a:      // reset
                mMonitoring = false;
                mHandler.removeCallbacks(mLive);
                mBlocks = null;
                mImage = null;
                break;
            default:        // 0xa5 08: the phone acknowledges the attribute frame
                break;
        }
    }

    private void operate(int op, int value) {
        switch (op) {
            case 0x01:
                mShockLevel = value;
                break;
            case 0x02:
                mLightOn = value == 0x01;
                send(frame(0xa5, 0x04, 0x02, mLightOn ? 1 : 0));
                break;
            case 0x03:
                mLightLevel = value;
                break;
        }
    }

    private void handleTransfer(byte[] f) {
        if (f.length < 5) {
            return;
        }
        switch (f[4]) {
            case 0x01:      // flash info
                mHandler.removeCallbacks(mLive);
                mBlocks = blocks();
                mBlocksSamples = mFlash.size();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] block : mBlocks) {
                    all.write(block, 0, block.length);
                }
                byte[] md5 = md5(all.toByteArray());
                byte[] info = new byte[19];
                info[0] = 0x02;
                info[1] = (byte) mBlocks.size();
                info[2] = (byte) (mBlocks.size() >> 8);
                System.arraycopy(md5, 0, info, 3, 16);
                send(frame(0x03, info));
                break;
            case 0x03:      // block request
                int index = f.length > 6 ? (f[5] & 0xff) | (f[6] & 0xff) << 8 : -1;
                if (mBlocks == null || index < 0 || index >= mBlocks.size()) {
                    return;
                }
                byte[] block = mBlocks.get(index);
                byte[] content = new byte[3 + block.length];
                content[0] = 0x03;
                content[1] = f[5];
                content[2] = f[6];
                System.arraycopy(block, 0, content, 3, block.length);
                byte[] reply = frame(0x03, content);
                if (mLostReplies > 0) {
                    mLostReplies--;
                    reply = Arrays.copyOf(reply, (reply.length - 1) / PACKET * PACKET);
                }
                send(reply);
                break;
            case 0x04:      // receive status
                if (f.length > 5 && mBlocks != null) {
                    mReceiveStatus = f[5];
                    if (f[5] == 0x01) {
                        mFlash.subList(0, mBlocksSamples).clear();
                    }
                    mBlocks = null;
                    if (mMonitoring) {
                        mHandler.postDelayed(mLive, LIVE_PERIOD);
                    }
                }
                break;
        }
    }

    private void handleFirmware(byte[] f) {
        if (f.length < 5) {
            return;
        }
        if (f[4] == 0x01 && f.length >= 35) {
            // 07 01, 12-byte version, block count, MD5 of the whole image
            mNewVersion = new String(f, 5, 12, StandardCharsets.US_ASCII);
            mImageBlocks = (f[17] & 0xff) | (f[18] & 0xff) << 8;
            mImageMd5 = Arrays.copyOfRange(f, 19, 35);
            mImage = new ByteArrayOutputStream();
            mImageNext = 0;
            send(frame(0x07, 0x02, 0, 0));
        } else if (f[4] == 0x02 && mImage != null && f.length > 7) {
            int index = (f[5] & 0xff) | (f[6] & 0xff) << 8;
            if (index != mImageNext) {
                return;
            }
            mImage.write(f, 7, f.length - 7);
            mImageNext++;
            if (mImageNext < mImageBlocks) {
                send(frame(0x07, 0x02, mImageNext & 0xff, mImageNext >> 8 & 0xff));
            } else {
                byte[] image = mImage.toByteArray();
                boolean ok = Arrays.equals(md5(image), mImageMd5);
                if (ok) {
                    mFirmware = image;
                    mVersion = mNewVersion;
                }
                mImage = null;
                send(frame(0x07, 0x03, ok ? 0x01 : 0x02));
            }
        }
    }

    // firmware version (12 bytes), light on, light level, vibration level (0xff: wire disconnected)
    private byte[] attrFrame() {
        byte[] attr = new byte[15];
        byte[] version = mVersion.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(version, 0, attr, 0, Math.min(12, version.length));
        attr[12] = (byte) (mLightOn ? 1 : 0);
        attr[13] = (byte) mLightLevel;
        attr[14] = (byte) (mWireDisconnected ? 0xff : mShockLevel);
        return frame(0x08, attr);
    }

    // The nights in flash as blocks: a 14-byte first record (LE seconds) and up to 23 10-byte
    // records stepped in seconds from it.
    private List<byte[]> blocks() {
        List<Sample> samples = new ArrayList<>(mFlash);
        samples.sort((a, b) -> Long.compare(a.mTime, b.mTime));
        List<byte[]> blocks = new ArrayList<>();
        for (int i = 0; i < samples.size(); ) {
            Sample first = samples.get(i);
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            for (int k = 0; k < 4; k++) {
                block.write((int) (first.mTime >> (8 * k)) & 0xff);
            }
            first.write(block);
            block.write(0);
            block.write(0);
            int j = i + 1;
            while (j < samples.size() && j - i < RECORDS_PER_BLOCK && samples.get(j).mTime - first.mTime <= 0xffff) {
                int step = (int) (samples.get(j).mTime - first.mTime);
                samples.get(j).write(block);
                block.write(step & 0xff);
                block.write(step >> 8 & 0xff);
                j++;
            }
            blocks.add(block.toByteArray());
            i = j;
        }
        return blocks;
    }

    // Notifications go out after the write that asked for them, one 20-byte packet at a time.
    private void send(byte[] frame) {
        for (int at = 0; at < frame.length; at += PACKET) {
            final byte[] packet = Arrays.copyOfRange(frame, at, Math.min(frame.length, at + PACKET));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGatt gatt = mGatt;
                    BluetoothGattCallback callback = gatt == null ? null : shadowOf(gatt).getGattCallback();
                    if (callback != null && mNotifying) {
                        // as the platform does: value set, then the three-argument callback, whose
                        // default hands on to the two-argument one apps override
                        mCharacteristic.setValue(packet);
                        callback.onCharacteristicChanged(gatt, mCharacteristic, packet);
                    }
                }
            });
        }
    }

    static byte[] frame(int type, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        return frame(type, bytes);
    }

    static byte[] frame(int type, byte[] payload) {
        byte[] f = new byte[4 + payload.length];
        f[0] = (byte) PRE;
        f[1] = (byte) (payload.length + 2);
        f[3] = (byte) type;
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[2] = crc8(f, 3, f.length);
        return f;
    }

    // CRC-8/MAXIM: poly 0x31 reflected (0x8c), init 0, no final xor
    static byte crc8(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= data[i] & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
            }
        }
        return (byte) crc;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
