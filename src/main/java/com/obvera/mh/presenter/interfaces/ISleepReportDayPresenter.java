/*
 * Day-report contract made of eight request and result triples. Four requests take uid and rsrc,
 * one takes action, uid and date, and the three body-sign requests take a deviceId and an int
 * timestamp instead. Each success carries its own result type, and every failure except
 * getChunyuTextFailed reports a String.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;
import com.obvera.mh.model.BodySignMoveResult;
import com.obvera.mh.model.ChunyuTextResult;
import com.obvera.mh.model.DaySleepCycleResult;
import com.obvera.mh.model.DaySnoreCycleResult;
import com.obvera.mh.model.DaySummaryResult;
import com.obvera.mh.model.RadarResult;

public interface ISleepReportDayPresenter {

    /**
     * Takes uid then rsrc; the month and week presenters take these two values in the opposite
     * order.
     */
    public void getDaySummaryToServer(String uid, int rsrc);

    public void getDaySummarySucceed(DaySummaryResult daySummaryResult);

    public void getDaySummaryFailed(String msg);

    public void getRadarMapToServer(String uid, int rsrc);

    public void getRadarMapSucceed(RadarResult radarResult);

    public void getRadarMapFailed(String msg);

    public void getSleepCycleToServer(String uid, int rsrc);

    public void getSleepCycleSucceed(DaySleepCycleResult daySleepCycleResult);

    public void getSleepCycleFailed(String msg);

    public void getSnoreCycleToServer(String uid, int rsrc);

    public void getSnoreCycleSucceed(DaySnoreCycleResult daySnoreCycleResult);

    public void getSnoreCycleFailed(String msg);

    /**
     * The int action comes first here, then uid, then a date string, unlike the uid and rsrc
     * requests above.
     */
    public void getChunyuTextToServer(int action, String uid, String date);

    public void getChunyuTextSucceed(ChunyuTextResult chunyuTextResult);

    public void getChunyuTextFailed();

    //心率
    public void getBodySignHeartToServer(String deviceId, int timestamp);

    public void getBodySignHeartSucceed(BodySignHeartResult bodySignHeartResult);

    public void getBodySignHeartFailed(String message);

    //呼吸
    public void getBodySigBreathToServer(String deviceId, int timestamp);

    /**
     * The breath and move request methods are spelled getBodySig with no n before ToServer, while
     * their callbacks use getBodySign. Implementers must match each spelling exactly.
     */
    public void getBodySignBreathSucceed(BodySignBreathResult bodySignBreathResult);

    public void getBodySignBreathFailed(String message);

    //体动
    public void getBodySigMoveToServer(String deviceId, int timestamp);

    public void getBodySignMoveSucceed(BodySignMoveResult bodySignMoveResult);

    public void getBodySignMoveFailed(String message);


}
