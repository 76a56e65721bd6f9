/*
 * Runs one step of LAN discovery. encode sends a search frame stamped with the current time in
 * seconds. handleReply parses binary replies and handleResponse parses JSON replies, both into
 * searchedDevice. Both parsers end in notifyStatus, which routes the result by the device's state:
 * a device in Wi-Fi setup is bound or reported through SdkManager, and any other device is
 * dispatched as event 14 and may be auto-connected. setIp must be called before a reply is parsed,
 * since the parsers copy ip into the device.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.message.BaseMessage;
import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DEVICE_CONTROL_MODEL;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DEVICE_SUPPORT_PROTOCOL;
import com.ralvitra.sdk.connect.SocketConnection;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.sdk.manager.DeviceStore;
import com.ralvitra.sdk.manager.LanConnectThread;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.HexUtil;
import com.ralvitra.sdk.util.LanConfig;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LanSearchMessage extends BaseMessage {
    private static final String TAG = LanSearchMessage.class.getSimpleName();

    /**
     * Filled by the reply parsers and read by notifyStatus; fields are set only conditionally, so
     * reusing the message for a second reply keeps values left by the first.
     */
    private SearchedLanDevice searchedDevice = new SearchedLanDevice();
    private String ip;

    private String devicePrefix;
    /**
     * Seconds as a decimal string, set by encode and passed to setDevicePin when a reply carries a
     * key; null until encode has run.
     */
    private String timestamp;
    /**
     * 生成局域网搜索设备的请求数据
     */
    public byte[] buildSearchRequest() {
        String json = DataUtil.buildJson(new String[]{"cmd"}, new Object[]{"getLanDev"});
        if (json != null) {
            return json.getBytes();
        }
        return null;
    }

    @Override
	public byte[] encode(SocketConnection connection) {
        byte[] extra;
		int index = 0;
		
		// 首字节 + 前缀 + 4 字节时间戳(秒)
		if (devicePrefix != null) {
            // Layout is one leading byte, then the prefix bytes from offset 1, then four timestamp
            // bytes, so a two-byte prefix gives a 7-byte array. index becomes the prefix length,
            // which places the timestamp right after the prefix.
            extra = new byte[1 + devicePrefix.getBytes().length + 4];
            System.arraycopy(devicePrefix.getBytes(), 0, extra, 1, devicePrefix.getBytes().length);
            index += devicePrefix.getBytes().length;
        } else {
            extra = new byte[1+4];
            extra[0] = 0x00;
		}
        
        // The int value is written big-endian, so 0x5F5E1000 becomes the bytes 5F 5E 10 00.
        int timestamp = (int)(System.currentTimeMillis() / 1000);
        this.timestamp = String.valueOf(timestamp);
        
        extra[index+1] = (byte)((timestamp >> 24) & 0xFF);
        extra[index+1+1] = (byte)((timestamp >> 16) & 0xFF);
        extra[index+1+2] = (byte)((timestamp >> 8) & 0xFF);
        extra[index+1+3] = (byte)(timestamp & 0xFF);
        
        return DataUtil.buildFrame((byte)0x06, extra);
	}

    @Override
    public boolean handleReply(byte[] head, byte[] body) {
        // A null head, or one shorter than 10 bytes, is rejected before parsing with error -15,
        // the same outcome as rejectMalformedReply.
        if (head == null) {
            Log.e(TAG, "\u5e7f\u64ad\u6570\u636e\u8fd4\u56de\u5f02\u5e38");
            errorCode = "-15";
            notifyStatus(false);
            return false;
        } else if (head.length < 10) {
            Log.e(TAG, "\u5e7f\u64ad\u5305\u6570\u636e\u8fd4\u56de\u5f02\u5e38");
            errorCode = "-15";
            notifyStatus(false);
            return false;
        }

        String status = null;
        boolean accepted = true;
        String deviceId = null;
        int index = 0;
        // The head is read in this order: id length (0 means no id and an unauthorized device), id
        // bytes, model length, model bytes, then the protocol, control and addable flags, and,
        // when the device is addable, a key length and the key bytes. Each length is checked
        // against head.length before it is used.
        int item0 = head[index++] & 0xFF;
        if (item0 == 0) {
            Log.i(TAG, "\u8bbe\u5907\u5c1a\u672a\u6388\u6743\uff0c\u9700\u8981\u8fdb\u884c\u6388\u6743.");
            searchedDevice.setControlModel(DEVICE_CONTROL_MODEL.NOT_AUTHORIZED);
        } else {
            int len = item0;
            if (index + len > head.length) {
                return rejectMalformedReply();
            }
            deviceId = new String(head, index, len);
            index += len;
            searchedDevice.setDeviceId(deviceId);

            if (LanConnectThread.getInstance().findConnection(deviceId) == null) {
                searchedDevice.setCurrentStatus(DEVICE_CURRENT_WORK_STATUS.WORK_NOT_CONNECTED);
            } else {
                searchedDevice.setCurrentStatus(DEVICE_CURRENT_WORK_STATUS.WORK_CONNECTED);
            }
        }

        status = "\u8bbe\u5907\u578b\u53f7\uff1a";
        // subindex keeps the position of the model length byte, so the model starts at subindex+1
        // and index ends just after it.
        int subindex = index;
        if (index >= head.length) {
            return rejectMalformedReply();
        }
        int len = head[index++] & 0xFF;
        if (subindex + 1 + len > head.length) {
            return rejectMalformedReply();
        }
        String uri =new String(head, subindex+1, len);
        searchedDevice.setDeviceModel(uri);
        index += len;
        // The protocol, control and addable flag bytes must still follow.
        if (index + 3 > head.length) {
            return rejectMalformedReply();
        }
        status += uri;
        if (deviceId != null) {
            status += "  ID\uff1a" + deviceId;
        }

        if ((head[index++] & 0xFF) == 0) {
            status += "  \u6570\u636e\u4e3aJSON";
            searchedDevice.setSupportProtocol(DEVICE_SUPPORT_PROTOCOL.JSON);
        } else {
            status += "  \u6570\u636e\u4e3a\u4e8c\u8fdb\u5236";
            searchedDevice.setSupportProtocol(DEVICE_SUPPORT_PROTOCOL.BINARY);
        }

        int item3 = head[index++] & 0xFF;
        // Control flag values: 0 means unauthorized, 1 means LAN control is supported, and any
        // other value means it is not.
        if (item3 == 0) {
            Log.i(TAG, "\u8bbe\u5907\u5c1a\u672a\u6388\u6743\uff0c\u9700\u8981\u8fdb\u884c\u6388\u6743.");
            searchedDevice.setControlModel(DEVICE_CONTROL_MODEL.NOT_AUTHORIZED);
        } else if (item3 == 1) {
            status += "  \u652f\u6301\u5c40\u57df\u7f51\u63a7\u5236";
            searchedDevice.setControlModel(DEVICE_CONTROL_MODEL.SUPPORT_LAN);
        } else {
            status += "  \u4e0d\u652f\u6301\u5c40\u57df\u7f51\u63a7\u5236";
            searchedDevice.setControlModel(DEVICE_CONTROL_MODEL.NOT_SUPPORT_LAN);
        }

        int addable = head[index++] & 0xFF;
        // Value 1 sets SETTING_WIFI, which sends notifyStatus into its binding branch. The key is
        // hex-encoded into the pin, so two key bytes give a four-character pin.
        if (addable == 1) {
            status += "\u914d\u7f51\u72b6\u6001\uff0c\u53ef\u88ab\u6dfb\u52a0";
            searchedDevice.setCurrentStatus(DEVICE_CURRENT_WORK_STATUS.SETTING_WIFI);

            if (index >= head.length) {
                return rejectMalformedReply();
            }
            int keyLen = head[index++] & 0xFF;
            if (index + keyLen > head.length) {
                return rejectMalformedReply();
            }
            byte[] key = new byte[keyLen];
            System.arraycopy(head, index, key, 0, keyLen);
            String pin = HexUtil.toHexString(key);
            status += "  Key\u4e3a\uff1a" + pin;
            searchedDevice.setDevicePin(pin, timestamp, false);
        } else {
            status += "  \u5de5\u4f5c\u72b6\u6001\uff0c\u4e0d\u80fd\u88ab\u6dfb\u52a0";
            // A device that is not in setup is refused with -19 only while SdkManager is
            // initialized or in debug mode; otherwise accepted stays true.
            if (SdkManager.getInstance().isInitialized() || SdkManager.getInstance().isDebugMode()) {
                accepted = false;
                errorCode = "-19";
            }
        }

        Log.i(TAG, status);
        searchedDevice.setIp(ip);
        LanConfig lanDevice = DeviceStore.getInstance().findDevice(deviceId);
        if (lanDevice != null) {
            // Protocol "2.0" marks a device found through the binary path. notifyStatus reads this
            // mark when it picks the connection mode.
            lanDevice.setProtocol("2.0");
        }
        notifyStatus(accepted);

        // Returns true once parsing is complete, even when accepted is false; a refusal reaches
        // listeners only through notifyStatus.
        return true;
    }

    private boolean rejectMalformedReply() {
        Log.e(TAG, "\u5e7f\u64ad\u5305\u6570\u636e\u8fd4\u56de\u5f02\u5e38");
        errorCode = "-15";
        notifyStatus(false);
        return false;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * A JSON reply is accepted only when cmd is lanDevInfo and a did is present. The device is
     * then taken to support LAN control and its stored record is marked "1.0". Any other reply
     * reports error -15.
     */
    public boolean handleResponse(JSONObject json) throws JSONException {
        if (json.has("cmd") && json.has("did")) {
            String cmd = json.getString("cmd");
            String deviceId = json.getString("did");
            if ("lanDevInfo".equals(cmd)) {
                searchedDevice.setDeviceId(deviceId);
                if (LanConnectThread.getInstance().findConnection(deviceId) == null) {
                    searchedDevice.setCurrentStatus(DEVICE_CURRENT_WORK_STATUS.WORK_NOT_CONNECTED);
                } else {
                    searchedDevice.setCurrentStatus(DEVICE_CURRENT_WORK_STATUS.WORK_CONNECTED);
                }
                searchedDevice.setIp(ip);
                searchedDevice.setControlModel(DEVICE_CONTROL_MODEL.SUPPORT_LAN);
                LanConfig lanDevice = DeviceStore.getInstance().findDevice(deviceId);
                if (lanDevice != null) {
                    lanDevice.setProtocol("1.0");
                }
                notifyStatus(true);
                return true;
            }
        }

        errorCode = "-15";
        notifyStatus(false);
        return false;
    }

    /**
     * In setup mode a Result is built, marked successful only when accepted. If SdkManager is
     * initialized, an accepted device is bound through RalvitraSDK, while a refused one is sent as
     * event 54 and clears the initialized flag. Otherwise, in debug mode, the Result goes out as
     * event 11. Debug mode is cleared on every setup-mode path.
     */
    private void notifyStatus(boolean accepted) {
        if (searchedDevice.getCurrentStatus() == DEVICE_CURRENT_WORK_STATUS.SETTING_WIFI) {
            Result result = new Result();
            if (accepted) {
                errorCode = "0";
                result.setSuccess(Result.SUCCESS);
            }
            result.setErrorCode(errorCode);
            if (SdkManager.getInstance().isInitialized()) {
                if (accepted) {
                    RalvitraSDK.getInstance().bindDevice(searchedDevice);
                } else {
                    SdkManager.getInstance().dispatch(54, result, searchedDevice.getDeviceId());
                    SdkManager.getInstance().setInitialized(false);
                }
            } else if (SdkManager.getInstance().isDebugMode()) {
                SdkManager.getInstance().dispatch(11, result, searchedDevice);
            }
            SdkManager.getInstance().setDebugMode(false);
        } else {
            // Outside setup, event 14 is sent even when the device was not accepted.
            SdkManager.getInstance().dispatch(14, searchedDevice);
            LanConfig lanDevice = DeviceStore.getInstance().findDevice(searchedDevice.getDeviceId());
            // Auto-connect needs an accepted, stored, not yet connected device with LAN control
            // and the auto-connect setting on. It connects to port 7681 and passes true for
            // devices marked "1.0".
            if (accepted && lanDevice != null && searchedDevice.getCurrentStatus() != DEVICE_CURRENT_WORK_STATUS.WORK_CONNECTED) {
                if (SdkManager.getInstance().isAutoConnect() && searchedDevice.getControlModel() == DEVICE_CONTROL_MODEL.SUPPORT_LAN) {
                    LanConnectThread.getInstance().connect(searchedDevice.getDeviceId(), searchedDevice.getIp(), 7681, "1.0".equals(lanDevice.getProtocol()));
                }
            }
        }
    }
}
