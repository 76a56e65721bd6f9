/*
 * Fetches statistics for one device attribute with a GET whose path encodes the device id, aid,
 * algorithm type, period type and date. handleData merges the key/value pairs of every object in
 * the "data" array into one map and copies max, min and total. It then dispatches the shared
 * statisticData under code 55. A JSON error or a failed request dispatches the same object with a
 * failure result instead.
 */
package com.ralvitra.sdk.request3;

import com.ralvitra.sdk.domain.DeviceAidStatisticData;
import com.ralvitra.sdk.domain.DeviceAidStatisticDataParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConstants;
import com.ralvitra.sdk.util.SdkManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAidStatisticQuery extends BaseRequest {
    protected static final String TAG = DeviceAidStatisticQuery.class.getSimpleName();
    private DeviceAidStatisticData statisticData = new DeviceAidStatisticData();
    private DeviceAidStatisticDataParam param;

    public DeviceAidStatisticQuery(DeviceAidStatisticDataParam param) {
        if (param == null) {
            Log.e(TAG, "param为null.");
            // With a null parameter the failure is reported from the constructor and param stays
            // null, so getUrl returns null.
            errorCode = "-9";
            sendResult(false);
            return;
        }
        method = "GET";
        statisticData.setDeviceId(param.getDeviceId());
        statisticData.setAid(param.getAid());
        this.param = param;
    }

    @Override
    public String getUrl() {
        if (param == null) {
            return null;
        }

        String url = SdkConstants.v2Url;
        // Segments follow in this fixed order; device d1, aid 3, algorithm type 1 and period type
        // 2 give /statistic/d1/3/1/2/ followed by the date.
        url += "/statistic/" + param.getDeviceId() + "/" + param.getAid() + "/" + param
                .getAlgType().
                        getType() + "/" + param.getPeriodType().getType() + "/" + param
                .getDate();
        return url;
    }

    @Override
    protected void handleData(JSONObject data) {
        try {
            if (data.has("data")) {
                JSONArray dataArray = data.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject timeValue = dataArray.getJSONObject(i);
                    @SuppressWarnings("unchecked")
                    Iterator<String> iter = timeValue.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = timeValue.getString(key);
                        // All objects feed one map, so a key that appears in a later object
                        // overwrites the value from an earlier one.
                        statisticData.getStatisticData().put(key, value);
                    }
                }
            }

            // Missing max, min or total default to 0, so a zero here may mean the field was
            // absent.
            statisticData.setMax(data.optLong("max", 0));
            statisticData.setMin(data.optLong("min", 0));
            statisticData.setTotal(data.optLong("total", 0));
            sendResult(true);
        } catch (JSONException e) {
            Log.e(TAG, "获取设备属性统计数据异常：" + e.getMessage(), true);
            e.printStackTrace();
            sendResult(false);
        }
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
        SdkManager.getInstance().dispatch(55, result, statisticData);
    }
}
