/*
 * Requests the recorded data points of one device with a POST to the v1 datapoints path for that
 * device. handleData accepts the response only when "success" equals 1 and a "data" array is
 * present. Each array entry becomes an AidHistoryData holding a map of time keys to values, plus
 * the attribute id taken from device_value_id. Every other outcome, including a JSON error, falls
 * through to a failure dispatch of historyData under code 40.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.DeviceHistoryData;
import com.ralvitra.sdk.domain.DeviceHistoryDataParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryQuery extends BaseRequest {
    private DeviceHistoryData historyData = new DeviceHistoryData();

    public DeviceHistoryQuery(DeviceHistoryDataParam param) {
        if (param == null) {
            Log.e(logTag, "param为null.");
            // The failure is reported from the constructor, and the device id stays unset.
            errorCode = "-9";
            sendResult(false);
            return;
        }
        method = "POST";
        historyData.setDeviceId(param.getDeviceId());
    }

    @Override
    public String getUrl() {
        if (errorCode == "-9")
            return null;
        return SdkConstants.v1Url + "/device/" + historyData.getDeviceId() + "/datapoints";
    }

    @Override
    protected void handleData(JSONObject data) {
        try {
            if (data.has("success") && data.getInt("success") == 1) {
                if (data.has("data")) {
                    JSONArray aidDataArray = data.getJSONArray("data");
                    for (int i = 0; i < aidDataArray.length(); i++) {
                        DeviceHistoryData.AidHistoryData aidHistoryData = new
                                DeviceHistoryData.AidHistoryData();
                        JSONObject aidData = aidDataArray.getJSONObject(i);
                        if (aidData.has("data")) {
                            JSONArray timeValueArray = aidData.getJSONArray("data");
                            for (int j = 0; j < timeValueArray.length(); j++) {
                                JSONObject timeValue = timeValueArray.getJSONObject(j);
                                // Points that lack either key are dropped without failing the
                                // whole response.
                                if (timeValue.has("key") && timeValue.has("value")) {
                                    aidHistoryData.getTimeValueMap().put(timeValue.getString
                                            ("key"), timeValue.getString("value"));
                                }
                            }

                        }

                        if (aidData.has("device_value_id")) {
                            aidHistoryData.setAid(aidData.getInt("device_value_id"));
                        }
                        // An entry is added even when it has no points or no device_value_id, in
                        // which case its aid stays at its default.
                        historyData.getAidHistoryDataList().add(aidHistoryData);
                    }

                    sendResult(true);
                    return;
                }
            }
        } catch (JSONException e) {
            // Entries collected before the error stay in historyData and are dispatched along with
            // the failure result.
            Log.e(logTag, "获取设备历史数据异常：" + e.getMessage(), true);
            e.printStackTrace();
        }
        sendResult(false);
    }

    @Override
    protected void onFailure() {
        sendResult(false);
    }

    private void sendResult(boolean success) {
        Result result = new Result();

        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(40, result, historyData);
    }
}
