/*
 * Manages the phone's Bluetooth LE link to pillow devices found by name in a scan. It connects,
 * turns on notifications for one characteristic, and exchanges frames made of 0xFA, a length byte,
 * a CRC8 byte, a type byte and a payload. GATT notifications are routed by type to live
 * monitoring, flash download, firmware update, light and attribute handlers. Results reach
 * listeners through MHandler messages. A flash download fetches blocks one at a time with a timed
 * resend, checks an MD5, splits the records into day windows that start at 18:00 and writes JSON
 * files that are recorded in the database.
 */
package com.obvera.mh.logic.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.blankj.ALog;
import com.obvera.mh.logic.db.DbUtil;
import com.obvera.mh.model.BleMonitorData;
import com.obvera.mh.model.BleReportData;
import com.obvera.mh.model.ReportFileTable;
import com.obvera.mh.util.CRC8;
import com.obvera.mh.util.FileUtils;
import com.obvera.mh.util.MD5;
import com.obvera.mh.util.MUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Singleton whose fields are shared by every caller and by the GATT and scan callbacks. A flash
 * pull and a firmware update use the same reassembly, pack and progress fields.
 */
public class BleManager {

    private static final String TAG = "BleManager-";
    private static BleManager sBleManager = null;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mDevice;
    private BluetoothGattCharacteristic mCharacteristic;
    private boolean mIsConnect;
    /**
     * Address of the device named in the latest connect or GATT callback, with the colons removed.
     * It is the key into mBleDeviceInfoMap and is stamped into every report record.
     */
    private String mDeviceId = "";
    /**
     * Changed only by selectUseDevice, so it can differ from mDeviceId, which each callback
     * overwrites.
     */
    private String mUseDeviceId = "";
    private boolean mIsKeepHeartbeat;
    private boolean mIsLightOpen;
    private Context mContext;

    private static final String SERVICE_UUID = "0000e0ff-3c17-d293-8e48-14fe2e4da212";
    private static final String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * Matched as a substring anywhere in the advertised name, not only as a prefix.
     */
    private static final String DEVICE_PREFIX = "Pillow";
    /**
     * A scan started by scanLeDevice(true) is stopped by a WHAT_STOP_SCAN message posted this many
     * milliseconds later.
     */
    private static final long SCAN_PERIOD = 5000;

    /**
     * MHandler message codes. GATT and scan callbacks post these instead of calling listeners
     * directly, so listener calls run on the handler's thread.
     */
    private static final int WHAT_KEEP_HEARTBEAT = 1;
    private static final int WHAT_UPDATE_MONITOR = 2;
    private static final int WHAT_UPDATE_PULL_REPORT_PROGRESS = 3;
    private static final int WHAT_FOUND_DEVICE = 4;
    private static final int WHAT_STOP_SCAN = 5;
    private static final int WHAT_CONNECT_STATUS_CHANGE = 6;
    private static final int WHAT_START_MONITOR = 7;
    private static final int WHAT_UPDATE_FIRMWARE_PROGRESS = 8;
    private static final int WHAT_UPDATE_FIRMWARE_SUCCEED = 9;
    private static final int WHAT_UPDATE_FIRMWARE_FAILED = 10;
    private static final int WHAT_PULL_REPORT_SUCCEED = 11;
    private static final int WHAT_LIGHT_STATUS_CHANGE = 12;
    private static final int WHAT_WIRE_DISCONNECT = 13;
    private static final int WHAT_QUERY_FLASH_CONTENT = 14;
    private static final int WHAT_DEVICE_NO_DATA = 15;
    private static final int WHAT_RESEND_GET_FLASH_CONTENT = 16;
    private static final int WHAT_UPDATE_HANDLE_DATA_PROGRESS = 17;
    private static final int WHAT_SEND_DATA_WITH_PACK = 18;

    //Bluetooth frame structure
    /**
     * pre code 1byte
     * len 1byte
     * crc 1byte
     * type 1byte
     * monitor content 10byte(normal) or 14byte(flash first frame)
     */
    private static final int PRE_CODE = 0xfa;
    /**
     * Header bytes before the first record of a flash content frame. checkMd5 also strips this
     * many bytes from each frame before hashing.
     */
    private static final int FRAME_HEAD_LENGTH = 7;
    private static final int PRE_CODE_INDEX = 0;
    private static final int LENGTH_INDEX = 1;
    private static final int CRC_INDEX = 2;
    private static final int NORMAL_FRAME_CONTENT_LENGTH = 10;
    private static final int FIRST_FRAME_CONTENT_LENGTH = 14;
    /**
     * Offsets inside one 10-byte record. The first record of a frame has 4 timestamp bytes in
     * front of these. Each later record carries its 2-byte time step at offsets 8 (low) and 9
     * (high).
     */
    private static final int CONTENT_H_DATA_INDEX = 0;
    private static final int CONTENT_SNORE_B_DATA_INDEX = 1;
    private static final int CONTENT_GATE_M_INDEX = 2;
    private static final int CONTENT_GATE_OL_INDEX = 3;
    private static final int CONTENT_GATE_OH_INDEX = 4;
    private static final int CONTENT_SN_PWL_INDEX = 5;
    private static final int CONTENT_SN_PWH_INDEX = 6;
    private static final int CONTENT_SNORE_COUNT_INDEX = 7;
    private static final int CONTENT_T_TIME_STEP_L_INDEX = 8;
    private static final int CONTENT_T_TIME_STEP_H_INDEX = 9;
    private static final int NORMAL_FRAME_TIMESTAMP_LENGTH = 2;
    private static final int FIRST_FRAME_TIMESTAMP_LENGTH = 4;
    /**
     * After 1000 ms without a content notification, the same block is requested again. The pull is
     * abandoned when the resend counter for one block reaches 5.
     */
    private static final int MAX_RESEND_COUNT = 5;
    private static final long RESEND_FLASH_TIMEOUT = 1000;

    /**
     * Offsets into a live-transmission notification taken as a whole, header included, not into a
     * flash record.
     */
    private static final int MONITOR_HEART_INDEX = 4;
    private static final int MONITOR_BREATH_INDEX = 5;
    private static final int MONITOR_IS_BODY_MOVE_INDEX = 7;
    private static final int MONITOR_IS_ON_BED_INDEX = 9;
    private static final int JSON_FILE_MAX_DATA_LENGTH = 200;
    private static final int FLASH_DATA_START_INDEX = 7;
    /**
     * Byte 4 of a transfer frame chooses between FLASH_INFO and FLASH_CONTENT.
     */
    private static final int FLASH_DATA_TYPE_INDEX = 4;
    private static final byte FLASH_INFO = 0x02;
    private static final byte FLASH_CONTENT = 0x03;

    /**
     * Type bytes are written at index 3 and subtypes at index 4, and the two sets reuse the same
     * values. For example, MSG_WRITE_INFO, MSG_WRITE_CONTENT and MSG_WRITE_RESULT are subtypes
     * under MSG_WRITE_DATA.
     */
    private static final byte MSG_HEARTBEAT = 0x01;
    private static final byte MSG_LIVE_TRANSMISSION = 0x02;
    private static final byte MSG_TRANSFER = 0x03;
    private static final byte MSG_TRANSFER_RESULT = 0x04;
    private static final byte MSG_NET_TIMER = 0x05;
    private static final byte MSG_WRITE_INFO = 0x01;
    private static final byte MSG_WRITE_CONTENT = 0x02;
    private static final byte MSG_WRITE_RESULT = 0x03;
    private static final byte MSG_DEVICE_ATTR = 0x08;
    private static final byte MSG_DEVICE_FLASH_QUERY = 0x09;
    private static final byte MSG_OPERATION = 0x04;
    private static final byte MSG_WRITE_DATA = 0x07;
    private static final byte MSG_RESET = 0x0a;
    /**
     * Incoming operation replies use this as their type byte, and sendDeviceAttrResult puts it at
     * index 3 of its acknowledgement.
     */
    private static final byte MSG_OPERATION_RESULT = (byte) 0xa5;
    private static final byte OPERATION_SHOCK_ADJUST = 0x01;
    private static final byte OPERATION_LIGHT_SWITCH = 0x02;
    private static final byte OPERATION_LIGHT_ADJUST = 0x03;

    /**
     * Compared with a time formatted as HHmmss, so 180000 means 18:00:00. This matches the "
     * 18:00:00" start used in computeSevenDayTimestamp.
     */
    private static final int CUT_DAY_TIME = 180000;
    private static final int DAY_TIME_MILLI_SECOND = 86400000;


    /**
     * Indexes into mBleReportDataList for each day window. setBleReportDataList fills windows
     * FIRST_DAY_INDEX through SEVEN_DAY_INDEX.
     */
    private static final int FIRST_DAY_INDEX = 0;
    private static final int SECOND_DAY_INDEX = 1;
    private static final int THREE_DAY_INDEX = 2;
    private static final int FOUR_DAY_INDEX = 3;
    private static final int FIVE_DAY_INDEX = 4;
    private static final int SIX_DAY_INDEX = 5;
    private static final int SEVEN_DAY_INDEX = 6;
    private static final int EIGHT_DAY_INDEX = 7;
    private static final int HEARTBEAT_INTERVAL = 5000;
    /**
     * Every outgoing frame longer than this is split by subpackageDataBytes into writes of at most
     * 20 bytes.
     */
    private static final int PACK_MAX_DATA_LENGTH = 20;
    /**
     * Firmware is split into blocks of this size, and only the last block can be shorter.
     */
    private static final int FIRMWARE_BLOCK_LENGTH = 200;
    /**
     * The most recently reassembled frame. handleFlash allocates a new array for each frame, so
     * the references kept in mCompleteFlashList never share storage.
     */
    private byte[] mCompleteFrameByteArray;
    /**
     * Bytes of the frame currently being reassembled from several notifications. It is cleared
     * when the frame completes, when a pull is cancelled, and before each resend.
     */
    private List<Byte> mCompleteFrameByteList = new ArrayList<>();
    private List<Byte> mFirmwareByteList = new ArrayList<>();
    /**
     * One complete content frame per block, in the order received. It feeds checkMd5 and
     * parseToJsonFile and is cleared after parsing or on a new pull.
     */
    private List<byte[]> mCompleteFlashList = new ArrayList<>();
    /**
     * Firmware blocks. The list index is the block number that the device requests in a
     * MSG_WRITE_CONTENT notification.
     */
    private List<byte[]> mFrameFirmwareContentList = new ArrayList<>();
    /**
     * Slices of the frame being sent. mPackIndex points at the next slice and mPackCount is the
     * total number of slices.
     */
    private List<byte[]> mPackList = new ArrayList<>();
    /**
     * For each content frame, its records: one 14-byte record first, then 10-byte records.
     */
    private List<List<byte[]>> mMonitorDataList = new ArrayList<>();
    private List<BleReportData> mBleReportDataList = new ArrayList<>();
    private List<String> mReportFilePathList = new ArrayList<>();
    private List<BleReportData.Classic> mReportClassicList = new ArrayList<>();
    private List<BleConnectStatusListener> mBleConnectStatusListenerList = new ArrayList<>();
    /**
     * Keyed by colonless address. No method here removes entries; disconnectAll only marks them
     * disconnected.
     */
    private HashMap<String, BleDeviceInfo> mBleDeviceInfoMap = new HashMap<>();
    private byte[] mMd5ByteArray;
    private byte[] mFirmwareDataBytes;
    private byte[] mUpdateFirmwareInfoBytes;
    /**
     * Value of the frame's length byte, which counts every byte after the pre code and the length
     * byte.
     */
    private int mFrameDataLength;
    /**
     * Running count of received bytes, measured the same way as mFrameDataLength.
     */
    private int mReceiveFrameLength;
    /**
     * True while a frame is only partly received. While it is true, a packet that happens to start
     * with 0xFA is still treated as a continuation.
     */
    private boolean mHasNextPartOfFrameData;
    /**
     * Type byte of the frame in progress. onCharacteristicChanged latches it only at the start of
     * a frame.
     */
    private byte mReceiveType;
    /**
     * Number of content blocks received so far, which is also the index of the next block to
     * request.
     */
    private int mFlashDataBlockNo = 0;
    /**
     * Block count announced by the FLASH_INFO frame, sent low byte first.
     */
    private int mFlashContentLength;
    /**
     * Day window boundaries in epoch milliseconds. Window n runs from boundary n (inclusive) to
     * boundary n+1 (exclusive).
     */
    private long mFirstDayTimestamp = 0;
    private long mSecondDayTimestamp = 0;
    private long mThreeDayTimestamp = 0;
    private long mFourDayTimestamp = 0;
    private long mFiveDayTimestamp = 0;
    private long mSixDayTimestamp = 0;
    private long mSevenDayTimestamp = 0;
    private long mEightDayTimestamp = 0;
    private byte mFlashDataType;
    /**
     * Absolute time in seconds of the first record of the frame being parsed. Later records in the
     * same frame add their 2-byte step to it.
     */
    private int mFlashFirstFrameContentTimestamp;
    private int mReportFileNum;
    private int mPullReportProgress;
    private int mUpdateFirmwareProgress;
    private String mFirmwareVersion;
    private int mFlashDataCount;
    /**
     * Counts resends of block mResendFlashDataBlockNo. resetResendCount zeroes it once a packet
     * arrives for a different block.
     */
    private int mResendCount;
    private int mResendFlashDataBlockNo;
    private BleMonitorData mBleMonitorData;
    private String mUserId;
    private BleMonitorListener mBleMonitorListener;
    private BlePullReportListener mBlePullReportListener;
    private BleScanListener mBleScanListener;
    private BleFirmwareUpdateListener mBleFirmwareUpdateListener;
    private BleLightStatusListener mBleLightStatusListener;
    private BleWireDisconnectListener mBleWireDisconnectListener;
    private BleQueryFlashContentListener mBleQueryFlashContentListener;

    /**
     * True once cancelPullFlashData has run. It stops resend timers and further block requests
     * until pullFlashData clears it.
     */
    private boolean mIsCancelablePullFlashData;
    /**
     * While true, each successful characteristic write posts WHAT_SEND_DATA_WITH_PACK, so the next
     * slice goes out only after the previous write is acknowledged.
     */
    private boolean mIsSendDataPack;
    private int mPackCount;
    private int mPackIndex;
    private MHandler mHandler = new MHandler();

    /**
     * Lazily creates the single instance, with a null check both outside and inside the class
     * lock.
     */
    public static BleManager getInstance() {
        if (sBleManager == null) {
            synchronized (BleManager.class) {
                if (sBleManager == null) {
                    sBleManager = new BleManager();
                }
            }
        }
        return sBleManager;
    }

    /**
     * Opens a GATT connection with autoConnect set to true, only when there is no current
     * connection or it belongs to another device. The address is recorded and stored in
     * mBleDeviceInfoMap right away, even before the link is up.
     */
    public void connect(Context context, BluetoothDevice device) {
        mContext = context;
        if (mBluetoothGatt == null || !mBluetoothGatt.getDevice().toString().equals(device.toString())) {
            mBluetoothGatt = device.connectGatt(context, true, mGattCallback);
            ALog.i("connect device ->" + device.toString());
            mDeviceId = device.toString().replaceAll(":", "");
            updateBleDeviceInfo();
        }
    }

    /**
     * Writes the reset command before closing, because writeCharacteristic does nothing once
     * mBluetoothGatt is null. The map entry for mDeviceId must exist when a connection is open.
     */
    public void disconnect() {
        sendResetBleCommand();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mBleDeviceInfoMap.get(mDeviceId).setConnect(false);
        }
    }

    /**
     * Closes every stored connection and stops the heartbeat, but keeps the map entries. With an
     * empty map it does nothing at all.
     */
    public void disconnectAll() {
        if (mBleDeviceInfoMap.size() > 0) {
            for (String key : mBleDeviceInfoMap.keySet()) {
                BleDeviceInfo bleDeviceInfo = mBleDeviceInfoMap.get(key);
                BluetoothGatt bluetoothGatt = bleDeviceInfo.getBluetoothGatt();
                bleDeviceInfo.setConnect(false);
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
            }
            mIsConnect = false;
            mBluetoothGatt = null;
            stopHeartbeat();
        }
    }

    public boolean isContainDevice(String deviceId) {
        return mBleDeviceInfoMap.get(deviceId) != null;
    }

    public boolean isConnect(String deviceId) {
        BleDeviceInfo bleDeviceInfo = mBleDeviceInfoMap.get(deviceId);
        return bleDeviceInfo != null && bleDeviceInfo.isConnect();
    }

    /**
     * Points the active gatt and characteristic, which every send method uses, at a previously
     * stored device. Unknown ids are ignored.
     */
    public void selectUseDevice(String deviceId) {
        BleDeviceInfo bleDeviceInfo = mBleDeviceInfoMap.get(deviceId);
        if (bleDeviceInfo != null) {
            mBluetoothGatt = bleDeviceInfo.getBluetoothGatt();
            mCharacteristic = bleDeviceInfo.getCharacteristic();
            mUseDeviceId = deviceId;
        }
    }

    public String getUseDeviceId() {
        return mUseDeviceId;
    }

    /**
     * Sends the first heartbeat after 1000 ms, then repeats every HEARTBEAT_INTERVAL while the
     * flag stays set. The guard stops a second chain of messages from starting.
     */
    public void startHeartbeat() {
        if (mBluetoothGatt != null && !mIsKeepHeartbeat) {
            mIsKeepHeartbeat = true;
            mHandler.sendEmptyMessageDelayed(WHAT_KEEP_HEARTBEAT, 1000);
        }
    }

    /**
     * Clearing the flag and removing pending messages both matter. The flag stops a heartbeat that
     * is already running from rescheduling itself.
     */
    public void stopHeartbeat() {
        mIsKeepHeartbeat = false;
        mHandler.removeMessages(WHAT_KEEP_HEARTBEAT);
    }

    public boolean isKeepHeartbeat() {
        return mIsKeepHeartbeat;
    }

    public void setBleMonitorListener(BleMonitorListener bleMonitorListener) {
        mBleMonitorListener = bleMonitorListener;
    }

    public void setBlePullReportListener(BlePullReportListener blePullReportListener) {
        mBlePullReportListener = blePullReportListener;
    }

    /**
     * Listeners are kept in a plain list, so a listener added twice is notified twice.
     */
    public void addBleConnectListener(BleConnectStatusListener bleConnectListener) {
        mBleConnectStatusListenerList.add(bleConnectListener);
    }

    public void removeBleConnectListener(BleConnectStatusListener bleConnectListener) {
        mBleConnectStatusListenerList.remove(bleConnectListener);
    }

    public void setBleScanListener(BleScanListener bleScanListener) {
        mBleScanListener = bleScanListener;
    }

    public void setBleFirmwareUpdateListener(BleFirmwareUpdateListener bleFirmwareUpdateListener) {
        mBleFirmwareUpdateListener = bleFirmwareUpdateListener;
    }

    public void setBleLightStatusListener(BleLightStatusListener bleLightStatusListener) {
        mBleLightStatusListener = bleLightStatusListener;
    }

    public void setBleWireDisconnectListener(BleWireDisconnectListener bleWireDisconnectListener) {
        mBleWireDisconnectListener = bleWireDisconnectListener;
    }

    public void setBleQueryFlashContentListener(BleQueryFlashContentListener bleQueryFlashContentListener) {
        mBleQueryFlashContentListener = bleQueryFlashContentListener;
    }

    public void clearBleQueryFlashContentListener() {
        mBleQueryFlashContentListener = null;
    }

    /**
     * Tells the device the transfer failed, restarts the heartbeat, and drops any partly received
     * frame so the next notification starts a new frame.
     */
    public void cancelPullFlashData() {
        mIsCancelablePullFlashData = true;
        mHandler.removeMessages(WHAT_RESEND_GET_FLASH_CONTENT);
        sendFlashReceiveStatus(false);
        startHeartbeat();
        mHasNextPartOfFrameData = false;
        mCompleteFrameByteList.clear();
    }

    /**
     * Starts a download: the heartbeat pauses, counters reset, and the info request goes out. The
     * info reply then drives handleFlashInfo and the block loop.
     */
    public void pullFlashData(String userId) {
        stopHeartbeat();
        mUserId = userId;
        mFlashDataBlockNo = 0;
        mResendCount = 0;
        mIsCancelablePullFlashData = false;
        mCompleteFlashList.clear();
        sendGetFlashCommand();
    }

    /**
     * Returns the live map, not a copy, so callers see later changes.
     */
    public HashMap<String, BleDeviceInfo> getDevicesInfo() {
        return mBleDeviceInfoMap;
    }

    public BleDeviceInfo getDeviceInfo(String deviceId) {
        return mBleDeviceInfoMap.get(deviceId);
    }

    /**
     * GATT callbacks. Listener work is posted to mHandler; flash and firmware handling runs
     * directly on the callback's thread.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Every callback re-targets mDeviceId and mBluetoothGatt to the reporting device, so
            // with several devices the active one follows the most recent event.
            mDeviceId = gatt.getDevice().toString().replaceAll(":", "");
            mBluetoothGatt = gatt;
            // Service discovery is started here, and its result arrives in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                mIsConnect = true;
                mHandler.sendEmptyMessage(WHAT_CONNECT_STATUS_CHANGE);
                ALog.i(TAG + "device connected to start service " + mDeviceId);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mIsConnect = false;
                mHandler.sendEmptyMessage(WHAT_CONNECT_STATUS_CHANGE);
                ALog.i(TAG + "device disconnect " + mDeviceId);
            }
            // Records the new connection state under the reporting device's key. The
            // characteristic stored with it is whatever mCharacteristic holds at this moment.
            updateBleDeviceInfo();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            ALog.i(TAG + "onServicesDiscovered status- " + status);
            // On success, notifications are enabled and the device info is refreshed with the new
            // characteristic. The live-monitor request goes out 1000 ms later through
            // WHAT_START_MONITOR.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService gattService = gatt.getService(UUID.fromString(SERVICE_UUID));
                mCharacteristic = gattService.getCharacteristic(UUID.fromString(CHARACTERISTIC_UUID));
                setCharacteristicNotification(mCharacteristic, true);
                ALog.i(TAG + "Discovered service success- " + gatt.getDevice().toString() + " Characteristic- " + mCharacteristic);
                mDeviceId = gatt.getDevice().toString().replaceAll(":", "");
                mBluetoothGatt = gatt;
                updateBleDeviceInfo();
                mHandler.sendEmptyMessageDelayed(WHAT_START_MONITOR, 1000);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            ALog.i(TAG + "onCharacteristicRead- " + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Paces multi-slice sends: the next slice is written only after this write callback.
            if (mIsSendDataPack) {
                mHandler.sendEmptyMessage(WHAT_SEND_DATA_WITH_PACK);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Only notifications from the device of the active gatt are handled. Others are
            // dropped.
            if (gatt.getDevice().equals(mBluetoothGatt.getDevice())) {
                byte[] data = characteristic.getValue();
                // A new type is latched only at the start of a frame. Continuation packets of a
                // flash frame therefore reach handleFlash even though their first byte is payload.
                if (data[0] == MUtil.intToByte(PRE_CODE) && !mHasNextPartOfFrameData) {
                    mReceiveType = data[3];
                }
                switch (mReceiveType) {
                    case MSG_TRANSFER:
                        handleFlash(data);
                        break;
                    case MSG_LIVE_TRANSMISSION:
                        handleMonitorData(data);
                        break;
                    case MSG_NET_TIMER:
                        sendTime();
                        ALog.i(TAG + "onCharacteristicChanged-- MSG_NET_TIMER- " + MUtil.bytesToHexString(data));
                        break;
                    case MSG_WRITE_DATA:
                        handleUpdateFirmware(data);
                        break;
                    case MSG_OPERATION_RESULT:
                        handleOperationResult(data);
                        break;
                    case MSG_DEVICE_ATTR:
                        readDeviceAttr(data);
                        sendDeviceAttrResult();
                        // After attributes are read and acknowledged, a shock-level byte equal to
                        // 0xFF (-1 as a signed byte) posts the wire-disconnect event, but only if
                        // a listener is set.
                        if (data.length > 18 && data[18] == -1 && mBleWireDisconnectListener != null) {
                            mHandler.sendEmptyMessage(WHAT_WIRE_DISCONNECT);
                        }
                        ALog.i(TAG + "onCharacteristicChanged MSG_DEVICE_ATTR- " + MUtil.bytesToHexString(data));
                        break;
                    case MSG_DEVICE_FLASH_QUERY:
                        // Block count sent little-endian at bytes 4 and 5. For example, bytes
                        // 0x2C, 0x01 give 0x012C = 300.
                        mFlashDataCount = ((data[5] << 8) & 0xff00) | (data[4] & 0xff);
                        ALog.i(TAG + "query device block count " + mFlashDataCount);
                        if (mBleQueryFlashContentListener != null) {
                            mHandler.sendEmptyMessage(WHAT_QUERY_FLASH_CONTENT);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Copies heart, breath, body-move and on-bed bytes from fixed positions into one reused
     * BleMonitorData. The listener therefore always receives the same instance with updated
     * values.
     */
    private void handleMonitorData(byte[] data) {
        if (mBleMonitorData == null) {
            mBleMonitorData = new BleMonitorData();
        }
        mBleMonitorData.setHeart(data[MONITOR_HEART_INDEX]);
        mBleMonitorData.setBreath(data[MONITOR_BREATH_INDEX]);
        mBleMonitorData.setBodyMove(data[MONITOR_IS_BODY_MOVE_INDEX]);
        mBleMonitorData.setOnBed(data[MONITOR_IS_ON_BED_INDEX]);
        mHandler.sendEmptyMessage(WHAT_UPDATE_MONITOR);
    }

    /**
     * Reassembles one transfer frame from several notifications. A frame is complete when the
     * bytes received after the pre code and length byte equal the length byte. Complete frames are
     * dispatched by their data type.
     */
    private void handleFlash(byte[] data) {
        if (data[PRE_CODE_INDEX] == MUtil.intToByte(PRE_CODE) && !mHasNextPartOfFrameData) {
            mFrameDataLength = MUtil.byteToInt(data[LENGTH_INDEX]);
            mFlashDataType = data[FLASH_DATA_TYPE_INDEX];
            // The first packet's pre code and length byte are not counted. For example, with a
            // length byte of 50 and 20-byte packets, the total goes 18, 38, 50, and the frame
            // completes on the third packet.
            mReceiveFrameLength = data.length - 2;
        } else {
            mReceiveFrameLength += data.length;
        }
        // If a packet overshoots the declared length, the counts never match, and the frame stays
        // incomplete until the resend timer clears it.
        if (mFrameDataLength == mReceiveFrameLength) {
            mHasNextPartOfFrameData = false;
        } else {
            mHasNextPartOfFrameData = true;
        }
        for (int i = 0; i < data.length; i++) {
            mCompleteFrameByteList.add(data[i]);
        }
        // Every content packet restarts the 1000 ms resend timer. A block is therefore retried
        // only after a silence, not after a slow but steady transfer.
        if (mFlashDataType == FLASH_CONTENT && !mIsCancelablePullFlashData) {
            resetResendCount();
            mHandler.removeMessages(WHAT_RESEND_GET_FLASH_CONTENT);
            mHandler.sendEmptyMessageDelayed(WHAT_RESEND_GET_FLASH_CONTENT, RESEND_FLASH_TIMEOUT);
        }
        // Copies the gathered bytes into a new array before clearing the list, because
        // handleFlashContent keeps the array itself.
        if (!mHasNextPartOfFrameData) {
            mReceiveFrameLength = 0;
            mCompleteFrameByteArray = new byte[mCompleteFrameByteList.size()];
            for (int i = 0; i < mCompleteFrameByteList.size(); i++) {
                mCompleteFrameByteArray[i] = mCompleteFrameByteList.get(i);
            }
            mCompleteFrameByteList.clear();
            if (mFlashDataType == FLASH_INFO) {
                handleFlashInfo();
            } else if (mFlashDataType == FLASH_CONTENT) {
                handleFlashContent();
            }
        }
    }

    /**
     * The counter resets only when the block number differs from the last retried one. Repeated
     * timeouts on one block therefore accumulate toward MAX_RESEND_COUNT.
     */
    private void resetResendCount() {
        if (mResendFlashDataBlockNo != mFlashDataBlockNo) {
            mResendFlashDataBlockNo = mFlashDataBlockNo;
            mResendCount = 0;
        }
    }

    /**
     * Reads the block count (bytes 5 low and 6 high) and the 16-byte MD5 that follows. It checks
     * the CRC8 of bytes 3 onward against byte 2, then starts requesting block 0. A count of zero
     * means the device has nothing to send.
     */
    private void handleFlashInfo() {
        //block size
        mFlashContentLength = ((mCompleteFrameByteArray[6] << 8) & 0xff00) | (mCompleteFrameByteArray[5] & 0xff);
        ALog.i(TAG + "block count " + mFlashContentLength);
        if (mFlashContentLength > 0) {
            //md5 value
            mMd5ByteArray = new byte[16];
            // Copies at most 16 bytes, stopping early if the frame ends, so a short frame leaves
            // the missing MD5 bytes at zero.
            for (int i = 7; i < mCompleteFrameByteArray.length && i - 7 < mMd5ByteArray.length; i++) {
                mMd5ByteArray[i - 7] = mCompleteFrameByteArray[i];
            }

            //compute crc
            byte crc = mCompleteFrameByteArray[2];
            // The CRC covers everything after the CRC byte: the type byte and the rest of the
            // frame.
            byte[] crcArray = new byte[mCompleteFrameByteArray.length - 3];
            for (int i = 0; i < crcArray.length; i++) {
                crcArray[i] = mCompleteFrameByteArray[i + 3];
            }
            byte checkedCrc = CRC8.calcCheck(crcArray, crcArray.length);
            if (crc == checkedCrc) {
                sendGetFlashContentCommand();
            } else {
                sendFlashReceiveStatus(false);
                setPullReportFailed();
                startHeartbeat();
            }
        } else {
            // With nothing to download, the resend timer is cancelled, listeners get
            // WHAT_DEVICE_NO_DATA, and the heartbeat resumes.
            mHandler.removeMessages(WHAT_RESEND_GET_FLASH_CONTENT);
            if (mBlePullReportListener != null) {
                mHandler.sendEmptyMessage(WHAT_DEVICE_NO_DATA);
            }
            startHeartbeat();
        }
    }

    /**
     * Stores the finished block and reports progress. It requests the next block until the
     * announced count is reached, then verifies the MD5, acknowledges the result to the device,
     * and parses the data if the check passed.
     */
    private void handleFlashContent() {
        mFlashDataBlockNo++;
        //add frame to list
        mCompleteFlashList.add(mCompleteFrameByteArray);
        updatePullReportProgress();
        // Block numbers count up from 0, so after 150 of 150 blocks this branch ends and no
        // further request is sent.
        if (mFlashDataBlockNo < mFlashContentLength) {
            if (!mIsCancelablePullFlashData) {
                sendGetFlashContentCommand();
            }
        } else {
            mHandler.removeMessages(WHAT_RESEND_GET_FLASH_CONTENT);
            // The result is sent to the device before the potentially long parse, so the device
            // learns of success or failure first.
            boolean status = checkMd5();
            sendFlashReceiveStatus(status);
            if (status) {
                parseToJsonFile();
            } else {
                setPullReportFailed();
            }
            startHeartbeat();
        }
    }

    /**
     * Serves firmware blocks when the device asks for them: the device names the block index and
     * the app replies with that block. A result subtype ends the update and resumes the heartbeat.
     */
    private void handleUpdateFirmware(byte[] data) {
        byte msgType = data[4];
        if (msgType == MSG_WRITE_CONTENT) {
            if (data.length <= 6) {
                return;
            }
            // Block index is little-endian at bytes 5 and 6. Indexes at or beyond the prepared
            // block count are ignored rather than answered.
            int blockNo = ((data[6] << 8) & 0xff00) | (data[5] & 0xff);
            if (blockNo >= mFrameFirmwareContentList.size()) {
                return;
            }
            sendFrameUpdateFirmwareContent(blockNo);
            updateFirmwareProgress(blockNo);
        } else if (msgType == MSG_WRITE_RESULT) {
            ALog.i(TAG + "update firmware result- " + MUtil.bytesToHexString(data));
            // A result byte of 0x01 means success, and any other value is reported as failure.
            if (data[5] == 0x01) {
                mHandler.sendEmptyMessage(WHAT_UPDATE_FIRMWARE_SUCCEED);
            } else {
                mHandler.sendEmptyMessage(WHAT_UPDATE_FIRMWARE_FAILED);
            }
            startHeartbeat();
        }
    }

    /**
     * Only light-switch replies are handled, and only when a light listener is set. The new state
     * is accepted only if the CRC8 of bytes 3 onward matches byte 2.
     */
    private void handleOperationResult(byte[] data) {
        if (data[5] == OPERATION_LIGHT_SWITCH && mBleLightStatusListener != null) {
            byte crc = data[CRC_INDEX];
            byte[] crcArray = new byte[data.length - 3];
            for (int i = 0; i < crcArray.length; i++) {
                crcArray[i] = data[i + 3];
            }
            byte checkedCrc = CRC8.calcCheck(crcArray, crcArray.length);
            if (crc == checkedCrc) {
                mIsLightOpen = data[6] == 0x01;
                mHandler.sendEmptyMessage(WHAT_LIGHT_STATUS_CHANGE);
            }
        }
    }

    /**
     * Needs an active gatt. The result only reaches the logging onCharacteristicRead callback.
     */
    private void readCharacteristic() {
        mBluetoothGatt.readCharacteristic(mCharacteristic);
    }

    /**
     * Sends nothing when no characteristic or gatt is active, without any error. Every command
     * path depends on selectUseDevice or a connect callback having set both.
     */
    private void writeCharacteristic(byte[] value) {
        if (mCharacteristic != null && mBluetoothGatt != null) {
            mCharacteristic.setValue(value);
            mBluetoothGatt.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * Turns on local notification delivery, then writes the enable or disable value to every
     * descriptor of the characteristic. Without the descriptor write, the device would not push
     * notifications.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                               boolean enabled) {
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
        if (descriptorList != null) {
            for (BluetoothGattDescriptor descriptor : descriptorList) {
                descriptor.setValue(enabled ?
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                        BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Heartbeat frame: the length byte 2 counts the CRC and type bytes. The CRC slot holds a
     * literal value instead of a CRC8.calcCheck result.
     */
    private void sendHeartbeat() {
        byte[] heartByteArray = new byte[4];
        heartByteArray[0] = MUtil.intToByte(PRE_CODE);
        heartByteArray[1] = MUtil.intToByte(0x02);
        heartByteArray[2] = MUtil.intToByte(0x5e);
        heartByteArray[3] = MUtil.intToByte(MSG_HEARTBEAT);
        writeCharacteristic(heartByteArray);
    }

    /**
     * Asks the device to start live transmission. Its replies carry type MSG_LIVE_TRANSMISSION and
     * go to handleMonitorData.
     */
    private void sendStartMonitorDataCommand() {
        byte[] monitorByteArray = new byte[5];
        monitorByteArray[0] = MUtil.intToByte(PRE_CODE);
        monitorByteArray[1] = MUtil.intToByte(0x03);
        monitorByteArray[2] = MUtil.intToByte(0xcf);
        monitorByteArray[3] = MUtil.intToByte(MSG_LIVE_TRANSMISSION);
        monitorByteArray[4] = MUtil.intToByte(0x01);
        writeCharacteristic(monitorByteArray);
    }

    /**
     * Replies to the device's time request with the current epoch time in whole seconds, cast to
     * int and sent little-endian. The CRC covers the type byte plus the four time bytes. The
     * length byte 6 is 8 total bytes minus the pre code and length byte.
     */
    private void sendTime() {
        int timeMillis = (int) (System.currentTimeMillis() / 1000);
        byte[] timeByteArray = new byte[4];
        timeByteArray[0] = (MUtil.intToByte(timeMillis & 0xff));
        timeByteArray[1] = (MUtil.intToByte(timeMillis >> 8 & 0xff));
        timeByteArray[2] = (MUtil.intToByte(timeMillis >> 16 & 0xff));
        timeByteArray[3] = (MUtil.intToByte(timeMillis >> 24 & 0xff));
        byte[] crcByteArray = new byte[5];
        crcByteArray[0] = MUtil.intToByte(MSG_NET_TIMER);
        crcByteArray[1] = timeByteArray[0];
        crcByteArray[2] = timeByteArray[1];
        crcByteArray[3] = timeByteArray[2];
        crcByteArray[4] = timeByteArray[3];
        byte crc = CRC8.calcCheck(crcByteArray, crcByteArray.length);
        byte[] sendTimeByteArray = new byte[8];
        sendTimeByteArray[0] = MUtil.intToByte(PRE_CODE);
        sendTimeByteArray[1] = MUtil.intToByte(0x06);
        sendTimeByteArray[2] = crc;
        sendTimeByteArray[3] = MUtil.intToByte(MSG_NET_TIMER);
        sendTimeByteArray[4] = timeByteArray[0];
        sendTimeByteArray[5] = timeByteArray[1];
        sendTimeByteArray[6] = timeByteArray[2];
        sendTimeByteArray[7] = timeByteArray[3];
        writeCharacteristic(sendTimeByteArray);
        ALog.i(TAG + "send time- " + MUtil.bytesToHexString(sendTimeByteArray) + " timeMillis " + timeMillis);
    }

    /**
     * Starts a flash transfer. The device's FLASH_INFO reply is handled by handleFlashInfo. The
     * CRC slot holds a literal value.
     */
    public void sendGetFlashCommand() {
        byte[] getByteArray = new byte[5];
        getByteArray[0] = MUtil.intToByte(PRE_CODE);
        getByteArray[1] = MUtil.intToByte(0x03);
        getByteArray[2] = MUtil.intToByte(0x0b);
        getByteArray[3] = MUtil.intToByte(MSG_TRANSFER);
        getByteArray[4] = MUtil.intToByte(0x01);
        writeCharacteristic(getByteArray);
        ALog.i(TAG + "send flash info");
    }

    /**
     * Asks how many blocks the device holds. The reply, type MSG_DEVICE_FLASH_QUERY, is decoded in
     * onCharacteristicChanged. The CRC covers only the one type byte.
     */
    public void sendQueryFlashCommand() {
        byte[] getCrcArray = new byte[1];
        getCrcArray[0] = MUtil.intToByte(MSG_DEVICE_FLASH_QUERY);
        byte crc = CRC8.calcCheck(getCrcArray, getCrcArray.length);
        byte[] queryFlashByteArray = new byte[4];
        queryFlashByteArray[0] = MUtil.intToByte(PRE_CODE);
        queryFlashByteArray[1] = MUtil.intToByte(0x02);
        queryFlashByteArray[2] = crc;
        queryFlashByteArray[3] = MUtil.intToByte(MSG_DEVICE_FLASH_QUERY);
        writeCharacteristic(queryFlashByteArray);
        ALog.i(TAG + "send query flash");
    }

    /**
     * Operation frame: type, subtype 0x01, operation code and value. CRC8 is taken over those four
     * bytes, which are the frame's bytes 3 to 6. The device's confirmation comes back through
     * handleOperationResult.
     */
    public void sendSwitchLightCommand(boolean isOpen) {
        byte[] crcByteArray = new byte[4];
        crcByteArray[0] = MUtil.intToByte(MSG_OPERATION);
        crcByteArray[1] = MUtil.intToByte(0x01);
        crcByteArray[2] = MUtil.intToByte(OPERATION_LIGHT_SWITCH);
        crcByteArray[3] = MUtil.intToByte(isOpen ? 1 : 0);
        byte crc = CRC8.calcCheck(crcByteArray, crcByteArray.length);

        byte[] commandByteArray = new byte[7];
        commandByteArray[0] = MUtil.intToByte(PRE_CODE);
        commandByteArray[1] = MUtil.intToByte(0x05);
        commandByteArray[2] = crc;
        commandByteArray[3] = MUtil.intToByte(MSG_OPERATION);
        commandByteArray[4] = MUtil.intToByte(0x01);

        commandByteArray[5] = MUtil.intToByte(OPERATION_LIGHT_SWITCH);
        commandByteArray[6] = MUtil.intToByte(isOpen ? 1 : 0);
        writeCharacteristic(commandByteArray);
        ALog.i(TAG + "send switch light status- " + isOpen);
    }

    /**
     * Same layout as the light switch, with the light-adjust code. The value is sent as one byte,
     * so only its low 8 bits reach the device.
     */
    public void sendSetLightLevelCommand(int value) {
        byte[] crcByteArray = new byte[4];
        crcByteArray[0] = MUtil.intToByte(MSG_OPERATION);
        crcByteArray[1] = MUtil.intToByte(0x01);
        crcByteArray[2] = MUtil.intToByte(OPERATION_LIGHT_ADJUST);
        crcByteArray[3] = MUtil.intToByte(value);
        byte crc = CRC8.calcCheck(crcByteArray, crcByteArray.length);

        byte[] commandByteArray = new byte[7];
        commandByteArray[0] = MUtil.intToByte(PRE_CODE);
        commandByteArray[1] = MUtil.intToByte(0x05);
        commandByteArray[2] = crc;
        commandByteArray[3] = MUtil.intToByte(MSG_OPERATION);
        commandByteArray[4] = MUtil.intToByte(0x01);
        commandByteArray[5] = MUtil.intToByte(OPERATION_LIGHT_ADJUST);
        commandByteArray[6] = MUtil.intToByte(value);
        writeCharacteristic(commandByteArray);
        ALog.i(TAG + "send set light level- " + value);
    }

    /**
     * Same layout with the shock-adjust code. Only the low byte of value is sent.
     */
    public void sendSetShockLevelCommand(int value) {
        byte[] crcByteArray = new byte[4];
        crcByteArray[0] = MUtil.intToByte(MSG_OPERATION);
        crcByteArray[1] = MUtil.intToByte(0x01);
        crcByteArray[2] = MUtil.intToByte(OPERATION_SHOCK_ADJUST);
        crcByteArray[3] = MUtil.intToByte(value);
        byte crc = CRC8.calcCheck(crcByteArray, crcByteArray.length);

        byte[] commandByteArray = new byte[7];
        commandByteArray[0] = MUtil.intToByte(PRE_CODE);
        commandByteArray[1] = MUtil.intToByte(0x05);
        commandByteArray[2] = crc;
        commandByteArray[3] = MUtil.intToByte(MSG_OPERATION);
        commandByteArray[4] = MUtil.intToByte(0x01);
        commandByteArray[5] = MUtil.intToByte(OPERATION_SHOCK_ADJUST);
        commandByteArray[6] = MUtil.intToByte(value);
        writeCharacteristic(commandByteArray);
        ALog.i(TAG + "send set shock level- " + value);
    }

    /**
     * Requests block mFlashDataBlockNo, with the index sent low byte first. For example, block 260
     * is sent as 0x04, 0x01. Resends call this again with the same number.
     */
    private void sendGetFlashContentCommand() {
        byte index1 = MUtil.intToByte(mFlashDataBlockNo & 0xff);
        byte index2 = MUtil.intToByte((mFlashDataBlockNo >> 8) & 0xff);
        byte[] crcByteArray = new byte[4];
        crcByteArray[0] = MUtil.intToByte(MSG_TRANSFER);
        crcByteArray[1] = MUtil.intToByte(0x03);
        crcByteArray[2] = index1;
        crcByteArray[3] = index2;
        byte crc = CRC8.calcCheck(crcByteArray, crcByteArray.length);

        byte[] getContentByteArray = new byte[7];
        getContentByteArray[0] = MUtil.intToByte(PRE_CODE);
        getContentByteArray[1] = MUtil.intToByte(0x05);
        getContentByteArray[2] = crc;
        getContentByteArray[3] = MUtil.intToByte(MSG_TRANSFER);
        getContentByteArray[4] = MUtil.intToByte(0x03);
        getContentByteArray[5] = index1;
        getContentByteArray[6] = index2;
        writeCharacteristic(getContentByteArray);
        ALog.i(TAG + "send flash content- " + MUtil.bytesToHexString(getContentByteArray) + " index-" + mFlashDataBlockNo);
    }

    /**
     * Ends a transfer on the device side: status 0x01 after a good MD5, 0x02 after any failure or
     * cancel.
     */
    private void sendFlashReceiveStatus(boolean isSuccess) {
        byte[] crcByteArray = new byte[3];
        crcByteArray[0] = MUtil.intToByte(MSG_TRANSFER);
        crcByteArray[1] = MUtil.intToByte(0x04);
        crcByteArray[2] = MUtil.intToByte(isSuccess ? 0x01 : 0x02);
        byte crc = CRC8.calcCheck(crcByteArray, crcByteArray.length);

        byte[] commandByteArray = new byte[6];
        commandByteArray[0] = MUtil.intToByte(PRE_CODE);
        commandByteArray[1] = MUtil.intToByte(0x04);
        commandByteArray[2] = crc;
        commandByteArray[3] = MUtil.intToByte(MSG_TRANSFER);
        commandByteArray[4] = MUtil.intToByte(0x04);
        commandByteArray[5] = MUtil.intToByte(isSuccess ? 0x01 : 0x02);
        writeCharacteristic(commandByteArray);
        ALog.i(TAG + "send flash receive status- " + isSuccess);
    }

    /**
     * Acknowledges an attribute frame, using 0xA5 as the type byte and MSG_DEVICE_ATTR as the
     * payload.
     */
    private void sendDeviceAttrResult() {
        byte[] crcBytes = new byte[2];
        crcBytes[0] = MUtil.intToByte(0xa5);
        crcBytes[1] = MUtil.intToByte(MSG_DEVICE_ATTR);
        byte crc = CRC8.calcCheck(crcBytes, crcBytes.length);

        byte[] bytes = new byte[5];
        bytes[0] = MUtil.intToByte(PRE_CODE);
        bytes[1] = MUtil.intToByte(3);
        bytes[2] = crc;
        bytes[3] = MUtil.intToByte(0xa5);
        bytes[4] = MUtil.intToByte(MSG_DEVICE_ATTR);
        writeCharacteristic(bytes);
        ALog.i(TAG + "send device attr result- " + MUtil.bytesToHexString(bytes));
    }

    /**
     * Sent by disconnect while the link is still open.
     */
    private void sendResetBleCommand() {
        byte[] crcByteArray = new byte[1];
        crcByteArray[0] = MUtil.intToByte(MSG_RESET);
        byte crc = CRC8.calcCheck(crcByteArray, crcByteArray.length);

        byte[] resetByteArray = new byte[4];
        resetByteArray[0] = MUtil.intToByte(PRE_CODE);
        resetByteArray[1] = MUtil.intToByte(0x02);
        resetByteArray[2] = crc;
        resetByteArray[3] = MUtil.intToByte(MSG_RESET);
        writeCharacteristic(resetByteArray);
    }

    /**
     * Hashes each content frame after its 7 header bytes, in block order. The hex string of the
     * info frame's MD5 is upper-cased before comparing, so the match depends on getFinalStr
     * returning upper case.
     */
    private boolean checkMd5() {
        MD5 md5 = new MD5();
        for (int i = 0; i < mCompleteFlashList.size(); i++) {
            byte[] tempArray = mCompleteFlashList.get(i);
            byte[] md5ArrayA = new byte[tempArray.length - 7];
            for (int j = 7; j < tempArray.length; j++) {
                md5ArrayA[j - 7] = tempArray[j];
            }
            md5.md5Update(md5ArrayA, md5ArrayA.length);
        }
        String flashContentMd5 = md5.getFinalStr();
        String flashInfoMd5 = MUtil.bytesToHexString(mMd5ByteArray);
        ALog.i(TAG + "flashMd5 " + flashContentMd5 + " infoMd5 " + flashInfoMd5);
        ALog.i(TAG + "receive data complete " + mCompleteFlashList.size());
        return flashContentMd5.equals(flashInfoMd5.toUpperCase());
    }

    /**
     * Splits each content frame into records: 14 bytes at offset 7, then as many whole 10-byte
     * records as fit. It then builds day reports, writes files, saves their paths and signals
     * success. The three lists are cleared afterwards so the next pull starts empty.
     */
    private void parseToJsonFile() {
        for (int i = 0; i < mCompleteFlashList.size(); i++) {
            byte[] frameFlashData = mCompleteFlashList.get(i);
            int startMonitorDataIndex = FRAME_HEAD_LENGTH;
            byte[] firstMonitorData = new byte[FIRST_FRAME_CONTENT_LENGTH];
            List<byte[]> frameMonitorDataList = new ArrayList<>();
            //dispose the first monitor data
            for (int j = 0; j < FIRST_FRAME_CONTENT_LENGTH; j++) {
                firstMonitorData[j] = frameFlashData[startMonitorDataIndex++];
            }
            frameMonitorDataList.add(firstMonitorData);
            //calculate monitors number in this frame
            int monitorDataNumber = (frameFlashData.length - FRAME_HEAD_LENGTH - FIRST_FRAME_CONTENT_LENGTH) / NORMAL_FRAME_CONTENT_LENGTH;
            for (int m = 0; m < monitorDataNumber; m++) {
                byte[] normalMonitorData = new byte[NORMAL_FRAME_CONTENT_LENGTH];
                int startIndex = FRAME_HEAD_LENGTH + FIRST_FRAME_CONTENT_LENGTH + m * NORMAL_FRAME_CONTENT_LENGTH;
                int endIndex = startIndex + NORMAL_FRAME_CONTENT_LENGTH;
                for (int j = startIndex; j < endIndex; j++) {
                    normalMonitorData[j - startIndex] = frameFlashData[j];
                }
                frameMonitorDataList.add(normalMonitorData);
            }
            mMonitorDataList.add(frameMonitorDataList);
        }
        //parse to report json file
        setReportClassicList(mMonitorDataList);
        handleReportDataList();
        createJsonFile();
        saveReportFileInfoToDb();
        mPullReportProgress = 100;
        mHandler.sendEmptyMessage(WHAT_PULL_REPORT_SUCCEED);

        //release memory
        mCompleteFlashList.clear();
        mMonitorDataList.clear();
        mBleReportDataList.clear();
    }

    /**
     * Builds one BleReportData holding every record, decoded as in setReportClassicList but
     * without SnoreCount, and returns it as a one-element JSON array. It also replaces
     * mBleReportDataList with that single entry.
     */
    private String getReportJson(List<List<byte[]>> monitorDataList) {
        mBleReportDataList.clear();
        BleReportData reportBleData = new BleReportData();
        reportBleData.user_id = mUserId;
        reportBleData.classic = new ArrayList<>();
        for (int n = 0; n < monitorDataList.size(); n++) {
            List<byte[]> frameMonitorData = monitorDataList.get(n);
            for (int o = 0; o < frameMonitorData.size(); o++) {
                byte[] monitorData = frameMonitorData.get(o);
                int startIndex = 0;
                int timestamp;
                if (o == 0) {
                    startIndex = CONTENT_H_DATA_INDEX + FIRST_FRAME_TIMESTAMP_LENGTH;
                    byte[] timestampByteArray = new byte[FIRST_FRAME_TIMESTAMP_LENGTH];
                    timestampByteArray[0] = monitorData[3];
                    timestampByteArray[1] = monitorData[2];
                    timestampByteArray[2] = monitorData[1];
                    timestampByteArray[3] = monitorData[0];
                    mFlashFirstFrameContentTimestamp = MUtil.byteArrayToInt(timestampByteArray);
                    timestamp = mFlashFirstFrameContentTimestamp;
                } else {
                    byte[] timestampByteArray = new byte[4];
                    timestampByteArray[0] = MUtil.intToByte(0);
                    timestampByteArray[1] = MUtil.intToByte(0);
                    timestampByteArray[2] = monitorData[CONTENT_T_TIME_STEP_H_INDEX];
                    timestampByteArray[3] = monitorData[CONTENT_T_TIME_STEP_L_INDEX];
                    int t = MUtil.byteArrayToInt(timestampByteArray);
                    timestamp = mFlashFirstFrameContentTimestamp + t;
                }
                BleReportData.As as = new BleReportData.As();
                as.HData = monitorData[startIndex + CONTENT_H_DATA_INDEX];
                as.BData = monitorData[startIndex + CONTENT_SNORE_B_DATA_INDEX] & 0x7F;
                as.Snore = (monitorData[startIndex + CONTENT_SNORE_B_DATA_INDEX] >> 7) & 0x01;
                as.GateM = monitorData[startIndex + CONTENT_GATE_M_INDEX];
                as.GateO = ((monitorData[startIndex + CONTENT_GATE_OH_INDEX] << 8) & 0xff00)
                        | (monitorData[startIndex + CONTENT_GATE_OL_INDEX] & 0xff);
                as.SN_PW = ((monitorData[startIndex + CONTENT_SN_PWH_INDEX] << 8) & 0xff00)
                        | (monitorData[startIndex + CONTENT_SN_PWL_INDEX] & 0xff);
                BleReportData.Classic classic = new BleReportData.Classic();
                classic.device_id = mDeviceId;
                classic.timestamp = timestamp;
                classic.as = as;
                reportBleData.classic.add(classic);
                ALog.i(TAG + "timestamp- " + classic.timestamp);
            }
        }
        mBleReportDataList.add(reportBleData);
        return JSON.toJSONString(mBleReportDataList);
    }

    /**
     * Decodes every record into a Classic entry with an absolute timestamp in seconds. A frame's
     * first record supplies the base time, and each later record adds its 2-byte step. Bases are
     * reset per frame, so steps are relative to their own frame.
     */
    private void setReportClassicList(List<List<byte[]>> monitorDataList) {
        mReportClassicList.clear();
        for (int n = 0; n < monitorDataList.size(); n++) {
            List<byte[]> frameMonitorData = monitorDataList.get(n);
            for (int o = 0; o < frameMonitorData.size(); o++) {
                byte[] monitorData = frameMonitorData.get(o);
                int startIndex = 0;
                int timestamp;
                if (o == 0) {
                    // The first record holds its time little-endian in bytes 0 to 3. The bytes are
                    // reversed before MUtil.byteArrayToInt, and the measurement fields start at
                    // offset 4.
                    startIndex = CONTENT_H_DATA_INDEX + FIRST_FRAME_TIMESTAMP_LENGTH;
                    byte[] timestampByteArray = new byte[FIRST_FRAME_TIMESTAMP_LENGTH];
                    timestampByteArray[0] = monitorData[3];
                    timestampByteArray[1] = monitorData[2];
                    timestampByteArray[2] = monitorData[1];
                    timestampByteArray[3] = monitorData[0];
                    mFlashFirstFrameContentTimestamp = MUtil.byteArrayToInt(timestampByteArray);
                    timestamp = mFlashFirstFrameContentTimestamp;
                } else {
                    // The step goes into the two low positions of a 4-byte array, high byte first,
                    // with zeros above. A step therefore ranges from 0 to 65535 and is added to
                    // the base.
                    byte[] timestampByteArray = new byte[4];
                    timestampByteArray[0] = MUtil.intToByte(0);
                    timestampByteArray[1] = MUtil.intToByte(0);
                    timestampByteArray[2] = monitorData[CONTENT_T_TIME_STEP_H_INDEX];
                    timestampByteArray[3] = monitorData[CONTENT_T_TIME_STEP_L_INDEX];
                    int t = MUtil.byteArrayToInt(timestampByteArray);
                    timestamp = mFlashFirstFrameContentTimestamp + t;
                }
                BleReportData.As as = new BleReportData.As();
                as.HData = monitorData[startIndex + CONTENT_H_DATA_INDEX];
                // The low 7 bits are the B value and the top bit is the snore flag. For example,
                // byte 0x85 gives BData 5 and Snore 1. The & 0x01 keeps only one bit after the
                // sign-extending shift.
                as.BData = monitorData[startIndex + CONTENT_SNORE_B_DATA_INDEX] & 0x7F;
                as.Snore = (monitorData[startIndex + CONTENT_SNORE_B_DATA_INDEX] >> 7) & 0x01;
                as.GateM = monitorData[startIndex + CONTENT_GATE_M_INDEX];
                as.GateO = ((monitorData[startIndex + CONTENT_GATE_OH_INDEX] << 8) & 0xff00)
                        | (monitorData[startIndex + CONTENT_GATE_OL_INDEX] & 0xff);
                as.SN_PW = ((monitorData[startIndex + CONTENT_SN_PWH_INDEX] << 8) & 0xff00)
                        | (monitorData[startIndex + CONTENT_SN_PWL_INDEX] & 0xff);
                // Only this decoder copies the snore count, which is used for the day files.
                as.SnoreCount = monitorData[startIndex + CONTENT_SNORE_COUNT_INDEX];
                BleReportData.Classic classic = new BleReportData.Classic();
                classic.device_id = mDeviceId;
                classic.timestamp = timestamp;
                classic.as = as;
                mReportClassicList.add(classic);
            }
        }
        ALog.i(TAG + "setReportClassicList ok classicList sie- " + mReportClassicList.size());
        // Decoding counts as the first 10 percent of the handling progress, which is reported
        // separately from download progress.
        mPullReportProgress = 10;
        mHandler.sendEmptyMessage(WHAT_UPDATE_HANDLE_DATA_PROGRESS);
    }

    /**
     * Finds the first day's 18:00 start and the number of days, computes the window boundaries,
     * creates one empty report per day and sorts records into them. Both helpers need
     * mReportClassicList to be non-empty.
     */
    private void handleReportDataList() {
        String startDay = getStartDay();
        int dayNum = getDayNum();
        computeSevenDayTimestamp(dayNum, startDay);
        initBleReportDataList(dayNum);
        setBleReportDataList();
        mPullReportProgress = 20;
        mHandler.sendEmptyMessage(WHAT_UPDATE_HANDLE_DATA_PROGRESS);
    }

    /**
     * Creates dayNum empty reports, each tagged with mUserId.
     */
    private void initBleReportDataList(int dayNum) {
        mBleReportDataList.clear();
        for (int i = 0; i < dayNum; i++) {
            if (i < dayNum) {
                BleReportData bleReportData = new BleReportData();
                bleReportData.classic = new ArrayList<>();
                bleReportData.user_id = mUserId;
                mBleReportDataList.add(bleReportData);
            }
        }
    }

    /**
     * Converts each record's seconds to milliseconds and drops it into the half-open window that
     * contains it. Records before the first boundary or past the last computed boundary are left
     * out. Any exception, such as from get() on a window index beyond the dayNum entries, ends the
     * loop and is only printed.
     */
    private void setBleReportDataList() {
        try {
            for (BleReportData.Classic classic : mReportClassicList) {
                long timestamp = classic.timestamp * 1000L;
                if (timestamp >= mFirstDayTimestamp && timestamp < mSecondDayTimestamp) {
                    List<BleReportData.Classic> classicList = mBleReportDataList.get(FIRST_DAY_INDEX).classic;
                    classicList.add(classic);
                } else if (timestamp >= mSecondDayTimestamp && timestamp < mThreeDayTimestamp) {
                    List<BleReportData.Classic> classicList = mBleReportDataList.get(SECOND_DAY_INDEX).classic;
                    classicList.add(classic);
                } else if (timestamp >= mThreeDayTimestamp && timestamp < mFourDayTimestamp) {
                    List<BleReportData.Classic> classicList = mBleReportDataList.get(THREE_DAY_INDEX).classic;
                    classicList.add(classic);
                } else if (timestamp >= mFourDayTimestamp && timestamp < mFiveDayTimestamp) {
                    List<BleReportData.Classic> classicList = mBleReportDataList.get(FOUR_DAY_INDEX).classic;
                    classicList.add(classic);
                } else if (timestamp >= mFiveDayTimestamp && timestamp < mSixDayTimestamp) {
                    List<BleReportData.Classic> classicList = mBleReportDataList.get(FIVE_DAY_INDEX).classic;
                    classicList.add(classic);
                } else if (timestamp >= mSixDayTimestamp && timestamp < mSevenDayTimestamp) {
                    List<BleReportData.Classic> classicList = mBleReportDataList.get(SIX_DAY_INDEX).classic;
                    classicList.add(classic);
                } else if (timestamp >= mSevenDayTimestamp && timestamp < mEightDayTimestamp) {
                    List<BleReportData.Classic> classicList = mBleReportDataList.get(SEVEN_DAY_INDEX).classic;
                    classicList.add(classic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first boundary is startDay at 18:00:00 in the default time zone. Each later one is
     * exactly 86400000 ms after the previous one, for dayNum + 1 boundaries up to eight. If
     * parsing fails, the first boundary is -1 and the rest follow from it.
     */
    private void computeSevenDayTimestamp(int dayNum, String startDay) {
        SimpleDateFormat completeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (int i = 0; i < dayNum + 1; i++) {
            switch (i) {
                case 0:
                    mFirstDayTimestamp = getTimestamp(completeFormat, startDay + " 18:00:00");
                    break;
                case 1:
                    mSecondDayTimestamp = mFirstDayTimestamp + DAY_TIME_MILLI_SECOND;
                    break;
                case 2:
                    mThreeDayTimestamp = mSecondDayTimestamp + DAY_TIME_MILLI_SECOND;
                    break;
                case 3:
                    mFourDayTimestamp = mThreeDayTimestamp + DAY_TIME_MILLI_SECOND;
                    break;
                case 4:
                    mFiveDayTimestamp = mFourDayTimestamp + DAY_TIME_MILLI_SECOND;
                    break;
                case 5:
                    mSixDayTimestamp = mFiveDayTimestamp + DAY_TIME_MILLI_SECOND;
                    break;
                case 6:
                    mSevenDayTimestamp = mSixDayTimestamp + DAY_TIME_MILLI_SECOND;
                    break;
                case 7:
                    mEightDayTimestamp = mSevenDayTimestamp + DAY_TIME_MILLI_SECOND;
                    break;
            }
        }
    }

    /**
     * A first record at or after 18:00:00 opens a window on its own date. Earlier records belong
     * to the window that began the previous evening. For example, 17:30 (173000 < 180000) gives
     * the day before.
     */
    private String getStartDay() {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.getDefault());
        long timestamp = mReportClassicList.get(0).timestamp * 1000L;
        String startDayHourStr = format.format(timestamp);
        String[] startTime = startDayHourStr.split(" ");
        String startDay;
        if (Integer.valueOf(startTime[1]) >= CUT_DAY_TIME) {
            startDay = startDayHourStr.substring(0, 10);
        } else {
            startDay = dayFormat.format(timestamp - DAY_TIME_MILLI_SECOND);
        }
        return startDay;
    }

    /**
     * Counts full days between the first and last record, plus one for a partial day, plus one if
     * the last record falls after 18:00:00, plus one base day. For example, a 30-hour span ending
     * at 19:00 gives 1 + 1 + 1 + 1 = 4.
     */
    private int getDayNum() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.getDefault());
        long dayStartTimestamp = mReportClassicList.get(0).timestamp;
        long dayEndTimestamp = mReportClassicList.get(mReportClassicList.size() - 1).timestamp;
        long timestamp = (dayEndTimestamp - dayStartTimestamp) * 1000L;
        int dayOffset = (timestamp % DAY_TIME_MILLI_SECOND) == 0 ? 0 : 1;
        String[] endTimeStr = format.format(dayEndTimestamp * 1000L).split(" ");
        int i = Integer.parseInt(endTimeStr[1]) > CUT_DAY_TIME ? 1 : 0;
        int dayNum = (int) (timestamp / DAY_TIME_MILLI_SECOND) + dayOffset + i + 1;
        return dayNum;
    }

    /**
     * Writes one JSON file per day report and collects the path of each report that has records.
     * Progress moves from 20 to 100 as files are written. For example, with 4 reports, the second
     * file gives 20 + 2/4 × 80 = 60.
     */
    private void createJsonFile() {
        mReportFileNum = mBleReportDataList.size();
        ALog.i(TAG + "file num- " + mReportFileNum);
        mReportFilePathList.clear();
        for (int i = 0; i < mReportFileNum; i++) {
            BleReportData bleReportData = mBleReportDataList.get(i);
            String json = JSON.toJSONString(bleReportData);
            // Each day is wrapped as a one-element JSON array, the same shape as getReportJson
            // produces.
            json = "[" + json + "]";
            ALog.i(TAG + "index- " + i + "JSON- " + json);
            String dir = MUtil.getBleReportPath(mContext);
            // The file is written even for an empty day, but only days with records get a path and
            // thus a database row.
            if (bleReportData.classic.size() > 0) {
                mReportFilePathList.add(dir);
            }
            FileUtils.createFileByDeleteOldFile(dir);
            boolean status = FileUtils.writeFileFromString(dir, json, false);
            ALog.i(TAG + "create JSON file status- " + status + " file path-" + dir);
            double length = mReportFileNum;
            double index = i + 1;
            int progress = (int) (index / length * 80);
            mPullReportProgress = 20 + progress;
            mHandler.sendEmptyMessage(WHAT_UPDATE_HANDLE_DATA_PROGRESS);
        }
    }

    /**
     * Returns -1 when the text does not match the pattern, instead of throwing.
     */
    private long getTimestamp(SimpleDateFormat format, String source) {
        long time = -1;
        try {
            Date date = format.parse(source);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Download progress is blocks received over blocks announced, truncated. For example, 37 of
     * 150 gives 24. A message is posted only when the whole percent changes, and only if a pull
     * listener is set.
     */
    private void updatePullReportProgress() {
        if (mBlePullReportListener != null) {
            float contentLength = mFlashContentLength;
            float blockCount = mFlashDataBlockNo;
            int pullReportProgress = (int) (blockCount / contentLength * 100);
            if (pullReportProgress != mPullReportProgress) {
                mPullReportProgress = pullReportProgress;
                mHandler.sendEmptyMessage(WHAT_UPDATE_PULL_REPORT_PROGRESS);
            }
        }
    }

    /**
     * Uses the requested index plus one over the block count. For example, block 49 of 200 gives
     * 25. The device may request blocks again or out of order, so progress can move backwards.
     */
    private void updateFirmwareProgress(int blockNo) {
        if (mBleFirmwareUpdateListener != null) {
            final float contentLength = mFrameFirmwareContentList.size();
            final float blockCount = blockNo + 1;
            int progress = (int) (blockCount / contentLength * 100);
            if (progress != mUpdateFirmwareProgress) {
                mUpdateFirmwareProgress = progress;
                mHandler.sendEmptyMessage(WHAT_UPDATE_FIRMWARE_PROGRESS);
            }
        }
    }

    /**
     * Calls the listener directly on the current thread. This can be the GATT callback thread or
     * the handler thread, depending on the caller.
     */
    private void setPullReportFailed() {
        if (mBlePullReportListener != null) {
            mBlePullReportListener.onPullReportFailed();
        }
    }

    /**
     * Reports the state of mDeviceId, which is the device from the latest callback when the
     * message is handled, not necessarily the one that posted it.
     */
    private void setDeviceConnectStatus() {
        for (BleConnectStatusListener bleConnectStatusListener : mBleConnectStatusListenerList) {
            bleConnectStatusListener.onConnectStatusChange(mDeviceId, mIsConnect);
        }
    }

    /**
     * Creates or updates the entry for mDeviceId with the current connection flag, characteristic
     * and gatt.
     */
    private void updateBleDeviceInfo() {
        BleDeviceInfo bleDeviceInfo = mBleDeviceInfoMap.get(mDeviceId);
        if (bleDeviceInfo == null) {
            bleDeviceInfo = new BleDeviceInfo();
        }
        bleDeviceInfo.setDeviceId(mDeviceId);
        bleDeviceInfo.setConnect(mIsConnect);
        bleDeviceInfo.setCharacteristic(mCharacteristic);
        bleDeviceInfo.setBluetoothGatt(mBluetoothGatt);
        mBleDeviceInfoMap.put(mDeviceId, bleDeviceInfo);
    }

    /**
     * Saves one row per written day file, marked not yet uploaded and tagged with the user who
     * started the pull.
     */
    private void saveReportFileInfoToDb() {
        List<ReportFileTable> reportFileTableList = new ArrayList<>();
        for (String path : mReportFilePathList) {
            ReportFileTable reportFileTable = new ReportFileTable();
            reportFileTable.setUserId(mUserId);
            reportFileTable.setFileName(path);
            reportFileTable.setUpload(false);
            reportFileTableList.add(reportFileTable);
        }
        DbUtil.saveReportFileList(reportFileTableList);
    }


    /**
     * Runs listener callbacks and timed work, such as heartbeats, scan stop, resend timeouts and
     * pack sends, on the looper of the thread that created the singleton.
     */
    private class MHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A heartbeat is sent once more even after stopHeartbeat has cleared the flag, but
                // it is not rescheduled.
                case WHAT_KEEP_HEARTBEAT:
                    sendHeartbeat();
                    if (mIsKeepHeartbeat) {
                        sendEmptyMessageDelayed(WHAT_KEEP_HEARTBEAT, HEARTBEAT_INTERVAL);
                    }
                    break;
                case WHAT_UPDATE_MONITOR:
                    if (mBleMonitorListener != null) {
                        mBleMonitorListener.onMonitorDataUpdate(mBleMonitorData);
                    }
                    break;
                case WHAT_UPDATE_PULL_REPORT_PROGRESS:
                    mBlePullReportListener.onPullReportProgressUpdate(mPullReportProgress);
                    break;
                case WHAT_FOUND_DEVICE:
                    if (mBleScanListener != null) {
                        mBleScanListener.onFindDevice(mDevice);
                    }
                    break;
                case WHAT_STOP_SCAN:
                    scanLeDevice(false);
                    if (mBleScanListener != null) {
                        mBleScanListener.onScanFinish();
                    }
                    break;
                case WHAT_CONNECT_STATUS_CHANGE:
                    setDeviceConnectStatus();
                    break;
                case WHAT_START_MONITOR:
                    sendStartMonitorDataCommand();
                    break;
                case WHAT_UPDATE_FIRMWARE_PROGRESS:
                    mBleFirmwareUpdateListener.onProgressUpdate(mUpdateFirmwareProgress);
                    break;
                case WHAT_UPDATE_FIRMWARE_SUCCEED:
                    if (mBleFirmwareUpdateListener != null) {
                        mBleFirmwareUpdateListener.onSucceed();
                    }
                    break;
                case WHAT_UPDATE_FIRMWARE_FAILED:
                    if (mBleFirmwareUpdateListener != null) {
                        mBleFirmwareUpdateListener.onFiled();
                    }
                    break;
                case WHAT_PULL_REPORT_SUCCEED:
                    if (mBlePullReportListener != null) {
                        mBlePullReportListener.onPullReportSucceed(mReportFileNum);
                    }
                    break;
                case WHAT_LIGHT_STATUS_CHANGE:
                    if (mBleLightStatusListener != null) {
                        mBleLightStatusListener.onLightStatusChange(mIsLightOpen);
                    }
                    break;
                case WHAT_WIRE_DISCONNECT:
                    mBleWireDisconnectListener.onWireDisconnect();
                    break;
                case WHAT_QUERY_FLASH_CONTENT:
                    if (mBleQueryFlashContentListener != null) {
                        mBleQueryFlashContentListener.onQueryFlashContentListener(mFlashDataCount);
                    }
                    break;
                case WHAT_DEVICE_NO_DATA:
                    mBlePullReportListener.onPullReportNoData();
                    break;
                // Resend timeout: the partial frame is dropped, and the same block is requested
                // again. When the count reaches MAX_RESEND_COUNT, the device is told the transfer
                // failed, listeners are notified and the heartbeat resumes.
                case WHAT_RESEND_GET_FLASH_CONTENT:
                    mResendCount++;
                    mHasNextPartOfFrameData = false;
                    if (mResendCount >= MAX_RESEND_COUNT) {
                        sendFlashReceiveStatus(false);
                        setPullReportFailed();
                        startHeartbeat();
                        mCompleteFrameByteList.clear();
                    } else {
                        mCompleteFrameByteList.clear();
                        ALog.i(TAG + "resend flash content index-" + mFlashDataBlockNo);
                        sendGetFlashContentCommand();
                    }
                    break;
                case WHAT_UPDATE_HANDLE_DATA_PROGRESS:
                    if (mBlePullReportListener != null) {
                        mBlePullReportListener.onHandleDataProgressUpdate(mPullReportProgress);
                    }
                    break;
                case WHAT_SEND_DATA_WITH_PACK:
                    sendDataWithPack();
                    break;
            }
        }
    }

    /**
     * Stores the adapter from the system service, but getBluetoothEnable replaces it with the
     * default adapter on each scan call.
     */
    public void initBluetoothAdapter(Context context) {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    private boolean getBluetoothEnable() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Starting a scan also schedules WHAT_STOP_SCAN, which stops the scan and tells the listener
     * the scan finished. If Bluetooth is off, nothing is started or stopped.
     */
    public void scanLeDevice(final boolean enable) {
        if (!getBluetoothEnable()) {
            ALog.i(TAG + "bluetooth disable");
            return;
        }
        if (enable) {
            mHandler.sendEmptyMessageDelayed(WHAT_STOP_SCAN, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            ALog.i(TAG + " startLeScan");
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Each advertisement whose name contains DEVICE_PREFIX overwrites mDevice and posts
     * WHAT_FOUND_DEVICE. The listener receives whatever device is latest when the message is
     * handled, and the same device can be reported repeatedly.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device.getName() != null && device.getName().contains(DEVICE_PREFIX)) {
                mDevice = device;
                mHandler.sendEmptyMessage(WHAT_FOUND_DEVICE);
                ALog.i(TAG + "fund device -" + device.getName() + " " + device.toString());
            }
        }
    };

    public List<String> getReportFilePathList() {
        return mReportFilePathList;
    }

    /**
     * True only when a characteristic has been discovered, a gatt is active and the latest state
     * change was a connection.
     */
    public boolean deviceIsOnline() {
        return mCharacteristic != null && mBluetoothGatt != null && mIsConnect;
    }

    public boolean deviceIsOnline(String deviceId) {
        BleDeviceInfo bleDeviceInfo = mBleDeviceInfoMap.get(deviceId);
        return (bleDeviceInfo != null && bleDeviceInfo.isConnect());
    }

    /**
     * Pauses the heartbeat, loads the firmware file, and sends the info frame. After that, the
     * device drives the transfer by requesting blocks.
     */
    public void updateFirmware(Context context, String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
        stopHeartbeat();
        readFirmwareBinaryFile(context);
        sendUpdateFirmwareInfoCommand();
    }

    /**
     * Reads the whole file into one array sized by File.length(), then copies it into
     * mFirmwareByteList. On an IOException the list stays empty.
     */
    public void readFirmwareBinaryFile(Context context) {
        mFirmwareByteList.clear();
        InputStream inputStream = null;
        try {
            File file = new File(MUtil.getBleFirmwarePath(context));
            int length = (int) file.length();
            inputStream = new FileInputStream(file);
            DataInputStream read = new DataInputStream(inputStream);
            mFirmwareDataBytes = new byte[length];
            read.read(mFirmwareDataBytes);
            ALog.i(TAG + "read firmware file success length- " + length);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < mFirmwareDataBytes.length; i++) {
            mFirmwareByteList.add(mFirmwareDataBytes[i]);
        }
    }

    /**
     * Firmware info frame:
     * 0xFA, length, crc, 0x07, 0x01, version bytes, block count (2 bytes, low first), md5 (16 bytes)
     */
    private void sendUpdateFirmwareInfoCommand() {
        // Builds the info frame and the firmware blocks, then sends the first 20-byte slice. The
        // remaining slices follow one per write callback.
        computeUpdateFirmwareInfoBytes();
        subpackageDataBytes(mUpdateFirmwareInfoBytes);
        mPackIndex = 0;
        mIsSendDataPack = true;
        sendDataWithPack();
        ALog.i(TAG + "send update firmware info " + MUtil.bytesToHexString(mUpdateFirmwareInfoBytes));
    }

    /**
     * The frame is 35 bytes: 4 header bytes, a subtype, the version bytes, the 2-byte block count
     * and a 16-byte MD5. 35 - 23 leaves 12 bytes for the version. A shorter version shifts the
     * later fields forward and leaves zero bytes at the end, and a longer one writes past the
     * array.
     */
    private void computeUpdateFirmwareInfoBytes() {
        mUpdateFirmwareInfoBytes = new byte[35];
        int pos = 4;
        mUpdateFirmwareInfoBytes[pos++] = (MUtil.intToByte(MSG_WRITE_INFO));
        byte[] versionBytes = mFirmwareVersion.getBytes();
        for (int i = 0; i < versionBytes.length; i++) {
            mUpdateFirmwareInfoBytes[pos++] = (versionBytes[i]);
        }
        // Rounds up. For example, a 1050-byte file is 5 full blocks plus one 50-byte block, 6 in
        // total. The MD5 is fed the blocks in order, so it covers the whole file.
        int blockCount = mFirmwareByteList.size() / FIRMWARE_BLOCK_LENGTH;
        if (mFirmwareByteList.size() % FIRMWARE_BLOCK_LENGTH != 0) {
            blockCount += 1;
        }
        mUpdateFirmwareInfoBytes[pos++] = MUtil.intToByte(blockCount & 0xff);
        mUpdateFirmwareInfoBytes[pos++] = MUtil.intToByte(blockCount >> 8 & 0xff);
        MD5 md5 = new MD5();
        md5.md5Init();
        mFrameFirmwareContentList.clear();
        for (int i = 0; i < blockCount; i++) {
            int startIndex = i * FIRMWARE_BLOCK_LENGTH;
            int endIndex = startIndex + FIRMWARE_BLOCK_LENGTH;
            int blockLength = FIRMWARE_BLOCK_LENGTH;
            if (i == blockCount - 1) {
                blockLength = mFirmwareByteList.size() - startIndex;
                endIndex = startIndex + blockLength;
            }
            byte[] frameFirmwareContent = new byte[blockLength];
            for (int j = startIndex; j < endIndex; j++) {
                frameFirmwareContent[j - startIndex] = mFirmwareByteList.get(j);
            }
            md5.md5Update(frameFirmwareContent, frameFirmwareContent.length);
            mFrameFirmwareContentList.add(frameFirmwareContent);
        }
        byte[] md5Bytes = md5.getFinalBytes();
        for (int i = 0; i < md5Bytes.length; i++) {
            mUpdateFirmwareInfoBytes[pos++] = md5Bytes[i];
        }
        // The header is filled in last. 0x21 = 33 is the frame length minus the pre code and
        // length byte, and the CRC covers the 32 bytes from index 3 to the end.
        mUpdateFirmwareInfoBytes[0] = MUtil.intToByte(PRE_CODE);
        mUpdateFirmwareInfoBytes[1] = MUtil.intToByte(0x21);
        mUpdateFirmwareInfoBytes[3] = MUtil.intToByte(MSG_WRITE_DATA);
        byte[] crcBytes = new byte[32];
        for (int i = 0; i < crcBytes.length; i++) {
            crcBytes[i] = mUpdateFirmwareInfoBytes[i + 3];
        }
        byte crc = CRC8.calcCheck(crcBytes, crcBytes.length);
        mUpdateFirmwareInfoBytes[2] = MUtil.intToByte(crc);
    }

    /**
     * Splits data into 20-byte slices, with a shorter last slice. For example, 35 bytes become 20
     * + 15. The previous slices are discarded, so a new frame must not be started before the last
     * one has been fully sent.
     */
    private void subpackageDataBytes(byte[] data) {
        mPackList.clear();
        mPackCount = data.length / PACK_MAX_DATA_LENGTH;
        if (data.length % PACK_MAX_DATA_LENGTH != 0) {
            mPackCount += 1;
        }
        for (int i = 0; i < mPackCount; i++) {
            int startIndex = i * PACK_MAX_DATA_LENGTH;
            int endIndex = startIndex + PACK_MAX_DATA_LENGTH;
            int blockLength = PACK_MAX_DATA_LENGTH;
            if (i == mPackCount - 1) {
                blockLength = data.length - startIndex;
                endIndex = startIndex + blockLength;
            }
            byte[] frameFirmwareContent = new byte[blockLength];
            for (int j = startIndex; j < endIndex; j++) {
                frameFirmwareContent[j - startIndex] = data[j];
            }
            mPackList.add(frameFirmwareContent);
        }
    }

    /**
     * Stops pacing once all slices are sent. The write callback for the final slice arrives with
     * mPackIndex equal to mPackCount and just clears the flag.
     */
    private void sendDataWithPack() {
        if (mPackIndex == mPackCount) {
            mIsSendDataPack = false;
        } else {
            writeCharacteristic(mPackList.get(mPackIndex));
            ALog.i(TAG + "send pack index- " + mPackIndex + " count- " + mPackList.size() + " content- " + MUtil.bytesToHexString(mPackList.get(mPackIndex)));
            mPackIndex++;
        }
    }

    /**
     * Firmware content frame:
     * 0xFA, length, crc, 0x07, 0x02, block index (2 bytes, low first), block data
     */
    private void sendFrameUpdateFirmwareContent(int index) {
        // The frame is the block plus 7 header bytes: pre code, length, CRC, type, subtype and a
        // 2-byte index sent low byte first. A 200-byte block makes a 207-byte frame with length
        // byte 205, sent as 11 slices (10 × 20 + 7).
        int length = mFrameFirmwareContentList.get(index).length + 7;
        byte[] frameData = new byte[length];
        byte[] frameContent = mFrameFirmwareContentList.get(index);
        int pos = 0;
        frameData[pos++] = MUtil.intToByte(PRE_CODE);
        frameData[pos++] = MUtil.intToByte(length - 2);
        pos++;
        frameData[pos++] = MUtil.intToByte(MSG_WRITE_DATA);
        frameData[pos++] = MUtil.intToByte(MSG_WRITE_CONTENT);
        frameData[pos++] = MUtil.intToByte(index & 0xff);
        frameData[pos++] = MUtil.intToByte((index >> 8) & 0xff);
        for (int i = 7; i < frameData.length; i++) {
            frameData[i] = frameContent[i - 7];
        }
        // The CRC covers everything from the type byte to the end of the block data.
        byte[] crcBytes = new byte[length - 3];
        for (int i = 0; i < crcBytes.length; i++) {
            crcBytes[i] = frameData[i + 3];
        }
        byte crc = CRC8.calcCheck(crcBytes, crcBytes.length);
        frameData[2] = crc;
        subpackageDataBytes(frameData);
        mPackIndex = 0;
        mIsSendDataPack = true;
        sendDataWithPack();
        ALog.i(TAG + "send update firmware content index- " + index + " count- " + mFrameFirmwareContentList.size());
    }

    /**
     * Requires at least 19 bytes and a valid CRC. The 12-byte version at offset 4 is kept in the
     * device's map entry. Light status, light level and shock level at 16 to 18 are only logged.
     * The entry for mDeviceId must exist.
     */
    private void readDeviceAttr(byte[] data) {
        if (data.length > 18 && checkCrc(data)) {
            int firmwareVersionIndexOffset = 4;
            byte[] firmwareVersionBytes = new byte[12];
            for (int i = 0; i < firmwareVersionBytes.length; i++) {
                firmwareVersionBytes[i] = data[i + firmwareVersionIndexOffset];
            }
            String firmwareVersion = new String(firmwareVersionBytes);

            int lightStatusIndexOffset = 16;
            byte lightStatus = data[lightStatusIndexOffset];

            int lightLevelIndexOffset = 17;
            int lightLevel = MUtil.byteToInt(data[lightLevelIndexOffset]);

            int shockLevelIndexOffset = 18;
            int shockLevel = MUtil.byteToInt(data[shockLevelIndexOffset]);

            BleDeviceInfo bleDeviceInfo = mBleDeviceInfoMap.get(mDeviceId);
            bleDeviceInfo.setVersion(firmwareVersion);

            ALog.i(TAG + "read device attr firmwareVersion- " + firmwareVersion + " lightStatus- " + lightStatus + " lightLevel- " + lightLevel + " shockLevel- " + shockLevel);
        }
    }

    /**
     * Compares byte 2 with the CRC8 of every byte from index 3 to the end of the frame.
     */
    private boolean checkCrc(byte[] data) {
        byte crc = data[2];
        byte[] crcBytes = new byte[data.length - 3];
        for (int i = 0; i < crcBytes.length; i++) {
            crcBytes[i] = data[i + 3];
        }
        byte computeCrc = CRC8.calcCheck(crcBytes, crcBytes.length);
        return crc == computeCrc;
    }

}
