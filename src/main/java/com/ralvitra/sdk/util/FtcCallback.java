/*
 * Receives the outcome of the configuration started by DeviceAdder.startAdd for product codes
 * beginning with "101". It parses the returned message as JSON, and on a successful response it
 * stops the timeout timer, marks the owner's result successful and reports the device. Afterwards
 * the owner's configuration API is stopped and cleared.
 */
package com.ralvitra.sdk.util;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.AddDeviceRequest;
import com.mxchip.easylink.FTCListener;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

class FtcCallback implements FTCListener {
    final DeviceAdder owner;
    final Timer timer;

    FtcCallback(DeviceAdder owner, Timer timer) {
        this.owner = owner;
        this.timer = timer;
    }

    @Override
    public void onFTCfinished(String ReturnMessage, String ReturnMsgEasylink) {
        Log.d("FTCEnd", ReturnMessage + " " + ReturnMsgEasylink);
        AddDeviceRequest addDeviceRequest = new AddDeviceRequest();
        try {
            // Only ReturnMsgEasylink is parsed; ReturnMessage is only logged. If handleResponse
            // returns false nothing is reported, and the timer stays scheduled so TimeoutTask
            // reports failure later.
            boolean ret = addDeviceRequest.handleResponse(new JSONObject(ReturnMsgEasylink));
            if (ret) {
                // 停止TIMEOUT任务
                this.timer.cancel();
                Log.i(DeviceAdder.TAG, "Receive add success broadcast.", true);
                if (this.owner.result != null) {
                    this.owner.result.setErrorCode("0");
                    this.owner.result.setSuccess(Result.SUCCESS);
                }
                this.owner.reportDevice(addDeviceRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (this.owner.easyLinkApi != null) {
                this.owner.easyLinkApi.stopEasyLink();
                this.owner.easyLinkApi.stopFTC();
                this.owner.easyLinkApi = null;
            }
        }

        // Runs after success, failure or a JSON error; after the catch branch the field is already
        // null, so this block is skipped.
        if (this.owner.easyLinkApi != null) {
            this.owner.easyLinkApi.stopEasyLink();
            this.owner.easyLinkApi = null;
        }
    }

    @Override
    public void isSmallMTU(int i) {

    }
}
