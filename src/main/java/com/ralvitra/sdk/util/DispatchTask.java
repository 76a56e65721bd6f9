/*
 * Carries one event number and its arguments so that SdkManager.dispatch can post the event's
 * delivery to an Activity's UI thread as a Runnable.
 */
package com.ralvitra.sdk.util;

class DispatchTask implements Runnable {
    final SdkManager sdk;
    final int eventType;
    final Object[] args;

    DispatchTask(SdkManager sdk, int eventType, Object[] args) {
        this.sdk = sdk;
        this.eventType = eventType;
        this.args = args;
    }

    @Override
    public void run() {
        sdk.dispatchEvent(eventType, args);
    }
}
