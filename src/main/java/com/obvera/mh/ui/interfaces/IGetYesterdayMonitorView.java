/*
 * Two independent result pairs, breath and heart body sign data, each with its own success result
 * object and its own error message.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;

public interface IGetYesterdayMonitorView {

    void showGetBodySignBreathSucceed(BodySignBreathResult breathResult);

    void showGetBodySignBreathFailed(String errorMsg);

    void showGetBodySignHeartSucceed(BodySignHeartResult heartResult);

    void showGetBodySignHeartFailed(String errorMsg);
}
