/*
 * Runs one HttpManager.execute on its own thread, then removes the request's URL from pendingUrls
 * so that URL can be sent again.
 */
package com.ralvitra.sdk.util;

import com.ralvitra.sdk.request2.BaseRequest;

final class RequestTask implements Runnable {

    final BaseRequest request;

    RequestTask(BaseRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        HttpManager.execute(request);

        HttpManager.pendingUrls.remove(request.getUrl());
    }

}
