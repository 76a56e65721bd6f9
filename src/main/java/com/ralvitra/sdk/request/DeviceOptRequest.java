/*
 * Sends a device operation that sets one or more attribute values and reports the outcome. Callers
 * fill the values through setAidStatus. buildPayload sends all of them as an "as" object, while
 * buildRawPayload sends only the first in a flat dvid/value form. onResponse, onError and
 * onTimeout each dispatch code 7 with a Result and the shared ReceivedDeviceMessage, which carries
 * the device id and the returned attribute values.
 */
package com.ralvitra.sdk.request;

import com.ralvitra.sdk.manager.DeviceStore;
import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.AidStatus;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.DataUtil;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.LanConfig;
import com.ralvitra.sdk.util.SdkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOptRequest extends JsonMessage {

    private static final String TAG = DeviceOptRequest.class.getSimpleName();
    /**
     * Device ID.
     */
    private String deviceId = null;
    /**
     * device opt result message
     * */
    private ReceivedDeviceMessage receivedMessage = new ReceivedDeviceMessage();
    /**
     * Device AidsStatus List.
     */
    private List<AidStatus> aidStatusList = new ArrayList<AidStatus>();

    /**
     * need device response message.
     * */
    private boolean respMsg = true;

    /**
     * These hold the bracketed text of the last arrays accepted by setAidStatus, such as "[1, 2]";
     * both are null until then.
     */
    private String aids = null;
    private String valuesStr = null;

    /**
     * Constructor.
     */
    public DeviceOptRequest(final String deviceId) {
        super();
        // The message id adds a random offset from 0 to 99 to the next SDK id; for example, 40
        // plus 57 gives 97.
        this.mid = SdkManager.nextId() + (int) (100 * Math.random());
        this.deviceId = deviceId;
        this.cmd = "opt";
        this.to = deviceId;
        receivedMessage.setDeviceId(deviceId);
    }

    /**
     * For relayed sends, the message goes to toId and names fromId as sender. deviceId stays null
     * until a reply sets it.
     */
    public DeviceOptRequest(final String fromId, final String toId) {
        super();
        this.mid = SdkManager.nextId() + (int) (100 * Math.random());
        this.cmd = "opt";
        this.to = toId;
        this.sid = fromId;
        receivedMessage.setDeviceId(fromId);
    }

    @Override
    protected void onError() {
        Result result = new Result();
        this.errorCode = "-1";
        result.setErrorCode(errorCode);

        SdkManager.getInstance().dispatch(7, result,
                receivedMessage);
    }

    public void setAidStatus(String[] aids, String[] values) {
        // Null or unequal-length arrays are ignored without notice, so the previous list and
        // strings are kept.
        if (aids != null && values != null && aids.length == values.length) {
            aidStatusList.clear();
            for (int i = 0; i < aids.length; i++) {
                AidStatus aidStatus = new AidStatus();
                aidStatus.setAid(aids[i]);
                aidStatus.setValue(values[i]);
                aidStatusList.add(aidStatus);
            }

            // For example, aids {"1","2"} become "[1, 2]".
            this.aids = Arrays.toString(aids);
            this.valuesStr = Arrays.toString(values);
        }
    }

    @Override
    public String buildPayload() {
        String payload = null;
        try {
            JSONObject json = new JSONObject();
            // A repeated aid keeps only its last value, because put overwrites the key.
            for (int i = 0; i < aidStatusList.size(); i++) {
                json.put(aidStatusList.get(i).getAid(), aidStatusList.get(i)
                        .getValue());
            }

            payload = DataUtil.buildJson(
                    new String[]{"to", "sid", "cmd", "mid", "as"},
                    new Object[]{to, sid, cmd, mid, json});

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return payload;
    }

    @Override
    protected void onResponse(JSONObject json) throws JSONException {
        Result result = new Result();
        this.errorCode = "0";

        try {

            // The sender defaults to the connection ip and "sid" overrides it. If the result is
            // null, the id set at construction is kept.
            deviceId = ip;

            if (json.has("sid")) {
                deviceId = json.getString("sid");
            }

            if (deviceId != null) {
                receivedMessage.setDeviceId(deviceId);
            }

            // is response msg?
            receivedMessage.setIsRespMsg(respMsg);

            LanConfig deviceConfig = DeviceStore.getInstance().findDevice(
                    deviceId);
            if (null == deviceConfig) {
                errorCode = "-1";
                // An unknown device ends with -1, but the finally block still dispatches.
                return;
            }

            // Protocol 1.0 devices answering over the LAN send a "values" array, which is
            // rewritten into the "as" object form; for example, [{"dvid":"1","value":"on"}]
            // becomes {"1":"on"}.
            if ("1.0".equals(deviceConfig.getProtocol()) && !viaServer) {
                if(json.has("values")) {
                    JSONObject aidJson = new JSONObject();
                    JSONArray values = json.getJSONArray("values");
                    for (int i = 0; i < values.length(); i++) {
                        JSONObject jsonObject = (JSONObject) values.get(i);
                        String aid = jsonObject.getString("dvid");
                        String value = jsonObject.getString("value");
                        aidJson.put(aid, value);
                    }

                    json.remove("values");
                    json.put("as", aidJson);
                }
            }

            if (json.has("as")) {
                JSONObject postObject = json.getJSONObject("as");
                // The values in the reply replace the ones the request was sent with.
                aidStatusList.clear();
                Iterator<String> iterator = postObject.keys();
                while (iterator.hasNext()) {
                    String aid = iterator.next();
                    String value = postObject.getString(aid);
                    AidStatus aidStatus = new AidStatus();
                    aidStatus.setAid(aid);
                    aidStatus.setValue(value);
                    aidStatusList.add(aidStatus);
                }

                // viaServer replies came through the server; others came straight from the device.
                if (isViaServer()) {
                    receivedMessage
                            .setDataSender(RalvitraSDKConstant.DataSender.SERVER);
                } else {
                    receivedMessage
                            .setDataSender(RalvitraSDKConstant.DataSender.DEVICE);
                }

                receivedMessage.setAidStatusList(aidStatusList);
                result.setSuccess(Result.SUCCESS);
            } else {
                // A reply without "as" keeps errorCode 0 but leaves the Result non-success and
                // clears the sender and the values.
                receivedMessage.setDataSender(null);
                receivedMessage.setAidStatusList(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "post消息异常：" + e.getMessage(), true);
            e.printStackTrace();
            errorCode = "-15";
        } finally {
            result.setErrorCode(errorCode);

            Log.d(TAG, "device id=" + receivedMessage.getDeviceId(), true);

            // This runs on every path, including the early return, so each reply leads to a code 7
            // dispatch.
            SdkManager.getInstance().dispatch(7,
                    result, receivedMessage);
        }
    }

    @Override
    public String buildRawPayload() {
        // Only the first attribute is sent. The result is null when the list is empty.
        return aidStatusList.isEmpty() ? null : DataUtil
                .buildJson(new String[]{"to", "cmd", "mid", "dvid", "value"},
                        new Object[]{to, cmd, mid,
                                aidStatusList.get(0).getAid(),
                                aidStatusList.get(0).getValue()});
    }

    /**
     * need device response message.
     * @param respMsg bool
     * */
    public void setRespMsg(boolean respMsg) {
        // This value is copied onto the received message each time a reply is handled.
        this.respMsg = respMsg;
    }

    @Override
    public void onTimeout() {
        // Runs the inherited timeout handling first, then reports -4 with the data held so far.
        super.onTimeout();
        Result result = new Result();
        result.setErrorCode("-4");

        Log.d(TAG, "device id=" + receivedMessage.getDeviceId(), true);
        SdkManager.getInstance().dispatch(7, result,
                receivedMessage);
    }

    public String getAids() {
        return aids;
    }

    public String getValues() {
        return valuesStr;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
