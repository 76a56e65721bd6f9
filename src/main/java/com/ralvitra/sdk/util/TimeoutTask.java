package com.ralvitra.sdk.util;

import com.ralvitra.sdk.domain.Result;

import java.util.TimerTask;

/**
 * Scheduled by DeviceAdder.startAdd to run after 60 seconds unless FtcCallback cancels the timer
 * first. It records error code -4, reports a failed add and stops the configuration API.
 */
class TimeoutTask extends TimerTask {
    final DeviceAdder owner;

    TimeoutTask(DeviceAdder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.i(DeviceAdder.TAG, "添加设备超时");
        // 添加设备超时
        if (this.owner.result != null) {
            this.owner.result.setErrorCode("-4");
            this.owner.result.setSuccess(Result.FAILED);
        }
        this.owner.reportDevice(null);

        // The null check is needed because cancelAdd or FtcCallback may already have cleared this
        // field.
        if (this.owner.easyLinkApi != null) {
            this.owner.easyLinkApi.stopFTC();
            this.owner.easyLinkApi.stopEasyLink();
            this.owner.easyLinkApi = null;
        }
    }
}
