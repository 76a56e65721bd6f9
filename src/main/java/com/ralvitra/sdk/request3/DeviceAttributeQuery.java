/*
 * Looks up the attribute description of a device model with GET /device/desc/<model> and turns
 * each entry of the "data" array into a DeviceAid. Each field is set only when its key is present,
 * and value labels from "vs" go into a sorted map. The resulting list is stored in attributeInfo,
 * which is dispatched under code 6 on both success and failure. A response without a "data" array
 * still counts as success, with no list set.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.DeviceAid;
import com.ralvitra.sdk.domain.DeviceAttributeInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAttributeQuery extends BaseRequest {

    /*
     * 查询结果
    */
    private DeviceAttributeInfo attributeInfo = new DeviceAttributeInfo();

    public DeviceAttributeQuery(String deviceModel) {
        method = "GET";
        path = "/device/desc/" + deviceModel;
        attributeInfo.setDeviceModel(deviceModel);
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {

        try {
            if (data.has("data")) {

                JSONArray aidArray = data.getJSONArray("data");

                List<DeviceAid> aidList = new ArrayList<>();
                for (int i = 0; i < aidArray.length(); i++) {
                    JSONObject aidObj = aidArray.getJSONObject(i);

                    DeviceAid aid = new DeviceAid();
                    // Absent keys leave the DeviceAid defaults untouched rather than failing the
                    // entry.
                    if (aidObj.has("aid"))
                        aid.setAid(aidObj.getInt("aid"));
                    if (aidObj.has("name"))
                        aid.setAidName(aidObj.getString("name"));
                    if (aidObj.has("type"))
                        aid.setAidType(aidObj.getInt("type"));
                    if (aidObj.has("max"))
                        aid.setAidValueMax(aidObj.getLong("max"));
                    if (aidObj.has("min"))
                        aid.setAidValueMin(aidObj.getLong("min"));
                    if (aidObj.has("readOnly"))
                        switch (aidObj.getInt("readOnly")) {
                            case 0:
                                aid.setReadOnly(false);
                                break;
                            case 1:
                                aid.setReadOnly(true);
                        }
                    if (aidObj.has("vs")) {
                        // The TreeMap orders labels by key string, so "10" sorts before "2".
                        TreeMap<String, String> aidValueMap = new TreeMap<>();
                        JSONObject aidValue = aidObj.getJSONObject("vs");
                        Iterator<?> iter = aidValue.keys();
                        while (iter.hasNext()) {
                            Object keyObject = iter.next();
                            String key = null;
                            if (keyObject instanceof String)
                                key = (String) keyObject;
                            String value = null;
                            // Values that are not strings are skipped, so a "vs" entry such as
                            // {"1": 5} adds nothing.
                            if (aidValue.get(key) instanceof String)
                                value = (String) aidValue.get(key);

                            if (key != null && value != null) {
                                aidValueMap.put(key, value);
                            }
                        }
                        // When every entry was skipped, the value map stays unset rather than
                        // being set to an empty map.
                        if (!aidValueMap.isEmpty())
                            aid.setAidValueMap(aidValueMap);
                    }
                    aidList.add(aid);
                }
                attributeInfo.setAidList(aidList);
            }

            //发送结果
            sendResult(true);
        } catch (JSONException e) {

            Log.e(logTag, "查询设备属性消息处理异常：" + e.getMessage(), true);
            // The list is stored only after the loop ends, so one malformed entry discards all the
            // attributes parsed before it.
            errorCode = "-15";
            e.printStackTrace();

            sendResult(false);
        }
    }

    @Override
    protected void onFailure() {
        //发送结果
        sendResult(false);
    }

    private void sendResult(boolean success) {
        Result result = new Result();

        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);
        SdkManager.getInstance().dispatch(6, result, attributeInfo);
    }
}
