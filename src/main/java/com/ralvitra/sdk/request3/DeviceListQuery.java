/*
 * Fetches the account's device list and groups with GET /devices and rebuilds the local device
 * store from the result. Each well-formed entry of "devs" becomes a Device plus a LanConfig in
 * DeviceStore. A gateway entry also adds its child devices, whose parent id is the gateway's did.
 * Groups come from "group" with their member device ids. The store is then handed to LanManager,
 * and both lists are dispatched together under code 4; a list stays null when its key was absent.
 */
package com.ralvitra.sdk.request3;

import android.util.Log;

import com.ralvitra.sdk.domain.Device;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.Group;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.manager.DeviceStore;
import com.ralvitra.sdk.manager.LanConnectThread;
import com.ralvitra.sdk.lan.LanManager;
import com.ralvitra.sdk.request2.BaseRequest;
import com.ralvitra.sdk.util.LanConfig;
import com.ralvitra.sdk.util.SdkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListQuery extends BaseRequest {
    DeviceListInfo deviceListInfo = new DeviceListInfo();
    /**
     * Stays null until handleData sees the matching key, and sendResult passes it on as is, so an
     * absent section reaches the listener as null rather than as an empty list.
     */
    List<Device> devices = null;
    List<Group> groups = null;

    public DeviceListQuery() {
        method = "GET";
        path = "/devices";
    }

    @Override
    public void handleData(JSONObject jsonObject) throws JSONException {
        // 处理返回结果

        if (!jsonObject.has("devs") && !jsonObject.has("group")) {
            // A response needs at least one of the two sections; with neither, the request fails
            // with error code -17.
            Log.e(logTag, "查询设备列表返回数据格式有误.");
            errorCode = "-17";
            sendResult(false);
            return;
        }

        if (jsonObject.has("devs")) {
            devices = new ArrayList<>();
            // The store is cleared only when "devs" is present, so a response with only groups
            // keeps the devices stored earlier.
            DeviceStore.getInstance().getDevices().clear();
            JSONArray array = jsonObject.getJSONArray("devs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject dev = (JSONObject) array.get(i);
                if (!dev.has("did") || !dev.has("name")
                        || !dev.has("online") || !dev.has("model")) {
                    // An entry missing any of the four required keys is logged and skipped, and
                    // the rest of the list is still processed.
                    Log.e(logTag, "设备列表返回结果中有错误的数据格式.");
                    continue;
                }
                Device device = new Device();
                device.setId(dev.getString("did"));
                device.setName(dev.getString("name"));
                // With "modelId", the parts come from separate fields. Otherwise a model string of
                // at least 9 characters is cut at fixed widths; a shorter one only sets the type. For example,
                // "ABC123XYZ9" gives symbol "ABC", firm "123", product "XYZ" and model "9".
                if (dev.has("modelId")) {
                    device.setType(dev.optString("modelId"));
                    device.setFirm(dev.optString("firm"));
                    device.setProduct(dev.optString("product"));
                    device.setModel(dev.optString("model"));
                } else {
                    String mod = dev.optString("model");
                    if (mod != null) {
                        device.setType(mod);
                    }
                    if (mod != null && mod.length() >= 9) {
                        device.setSymbol(mod.substring(0, 3));
                        device.setFirm(mod.substring(3, 6));
                        device.setProduct(mod.substring(6, 9));
                        device.setModel(mod.substring(9));
                    }
                }

                device.setOnline(dev.getInt("online") == 1);
                // LAN reachability comes from an existing connection for this id when the response
                // is parsed, not from the response itself.
                device.setLanOnline((LanConnectThread.getInstance().findConnection(device.getId()) != null));
                device.setResourceVersion(dev.optString("resVer"));
                device.setOrderNo(dev.optInt("order"));
                device.setBindTime(dev.optString("bindTime"));
                // "0" marks a top-level device; gateways are changed to "1" below, and their
                // children carry the gateway's did.
                device.setPid("0");

                devices.add(device);

                LanConfig lc = new LanConfig();
                lc.setDeviceId(dev.getString("did"));
                // The LAN pin is stored with the id; an absent lanPin becomes an empty string
                // through optString.
                lc.setLanPin(dev.optString("lanPin"));
                DeviceStore.getInstance().addDevice(lc);

                if (dev.has("gateway")) {
                    device.setPid("1");
                    if (dev.has("devs")) {
                        JSONArray subDevArr = dev.getJSONArray("devs");
                        for (int j = 0; j < subDevArr.length(); j++) {
                            Device subDev = new Device();
                            JSONObject sub = (JSONObject) subDevArr.get(j);
                            // Children are identified by "sid" instead of "did", and their model
                            // is kept whole as the type, without the fixed-width split used for
                            // top-level models.
                            if (!sub.has("sid") || !sub.has("name")
                                    || !sub.has("online") || !sub.has("model")) {
                                Log.e(logTag, "网关中的设备列表中有错误的数据格式.");
                                continue;
                            }
                            subDev.setId(sub.getString("sid"));
                            subDev.setName(sub.getString("name"));
                            subDev.setType(sub.getString("model"));
                            subDev.setOnline(sub.getInt("online") == 1);
                            subDev.setResourceVersion(sub.optString("resVer"));
                            subDev.setPid(dev.getString("did"));

                            devices.add(subDev);

                            // Child configs are stored with the id only and get no LAN pin.
                            LanConfig lcsub = new LanConfig();
                            lcsub.setDeviceId(sub.getString("sid"));

                            DeviceStore.getInstance().addDevice(lcsub);
                        }
                    }
                }
            }
        }

        if (jsonObject.has("group")) {
            groups = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("group");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject groupJson = jsonArray.getJSONObject(i);
                Group group = new Group();
                if (groupJson.has("id"))
                    group.setGroupId(groupJson.getInt("id"));
                if (groupJson.has("name"))
                    group.setName(groupJson.getString("name"));

                if (groupJson.has("dids")) {
                    List<String> didList = new ArrayList<>();
                    JSONArray dids = groupJson.getJSONArray("dids");
                    for (int k = 0; k < dids.length(); k++) {
                        didList.add(dids.getString(k));
                    }
                    group.setDidList(didList);
                }
                // A group is added even when it lacks id, name or dids; those fields then keep
                // their defaults.
                groups.add(group);
            }
        }

        // Runs after both sections, so LanManager receives the store as rebuilt from "devs", or
        // unchanged when that section was absent.
        LanManager.getInstance().updateConfigs(DeviceStore.getInstance().getDevices());

        sendResult(true);
    }

    @Override
    public void onFailure() {
        Log.e(logTag, "获取设备列表失败." + errorCode);
        sendResult(false);
    }

    private void sendResult(boolean success) {
        Result result = new Result();

        if (success) {
            errorCode = "0";
            result.setSuccess(Result.SUCCESS);
        }
        result.setErrorCode(errorCode);

        deviceListInfo.setDeviceList(devices);
        deviceListInfo.setDeviceGroupList(groups);

        SdkManager.getInstance().dispatch(4, result, deviceListInfo);
    }
}
