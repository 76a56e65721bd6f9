/*
 * Parses a device fault notice into a DeviceFaultInfo whose fault list comes from the
 * comma-separated "fids" string, then dispatches it with a Result under code 49. The dispatch
 * happens on failure too, with a non-success Result. The method returns true only when the fault
 * ids were read.
 */
package com.ralvitra.sdk.notify;

import android.text.TextUtils;

import com.ralvitra.sdk.domain.DeviceFaultInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.message.JsonMessage;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FaultNotification extends JsonMessage {

    /**
     * Class name.
     */
    public static final String TAG = FaultNotification.class.getSimpleName();

    /**
     * Fault Ids List.
     */
    private String faultIds;

    /**
     * Constructor.
     */
    public FaultNotification() {
        super();
        super.cmd = "fault";
    }

    @Override
    public boolean handleResponse(JSONObject json) throws JSONException {
        Result result = new Result();
        boolean failed = false;
        // The device id defaults to the connection ip and is replaced by "sid" when that field is
        // present.
        String deviceId = super.ip;
        if (json.has("sid")) {
            deviceId = json.getString("sid");
        }
        DeviceFaultInfo deviceFaultInfo = new DeviceFaultInfo();
        deviceFaultInfo.setDeviceId(deviceId);
        // A missing "fids" or an empty device id fails without setting errorCode.
        if (!json.has("fids") || TextUtils.isEmpty(deviceId)) {
            failed = true;
        } else {
            faultIds = json.getString("fids");

            if (faultIds == null) {
                failed = true;
                Log.e(TAG, "Fids字段为空.");
                super.errorCode = "-17";
            } else {
                // For example, "3,12" yields {"3","12"}; an empty string yields one empty element.
                String[] faults = faultIds.split(",");
                deviceFaultInfo.setDeviceFaults(faults);
                result.setSuccess(Result.SUCCESS);
                super.errorCode = "0";
            }
        }

        result.setErrorCode(errorCode);

        SdkManager sdkManager = SdkManager.getInstance();
        sdkManager.dispatch(49, result, deviceFaultInfo);

        return !failed;
    }
}
