/*
 * Two parallel request and result triples, each for one deviceId and an int timeStamp. They return
 * BodySignHeartResult or BodySignBreathResult, and their failures report a message.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;

public interface IGetYesterdayMonitorPresenter {
    //心率
    public void getBodySignHeartToServer(String deviceId, int timeStamp);

    public void getBodySignHeartSucceed(BodySignHeartResult bodySignHeartResult);

    public void getBodySignHeartFailed(String message);

    //呼吸
    public void getBodySignBreathToServer(String deviceId, int timeStamp);

    /**
     * The breath request takes the same deviceId and timeStamp pair as the heart request, so both
     * can be issued for one device and time.
     */
    public void getBodySignBreathSucceed(BodySignBreathResult bodySignBreathResult);

    public void getBodySignBreathFailed(String message);
}
