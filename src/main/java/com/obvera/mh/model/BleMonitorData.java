/*
 * Holds one reading: heart and breath values plus body-movement and in-bed flags, all kept as
 * ints. It has plain getters and setters and a one-line toString for logging.
 */
package com.obvera.mh.model;

public class BleMonitorData {

    //心跳
    private int mHeart;
    //呼吸
    private int mBreath;
    //是否体动
    private int mIsBodyMove;
    //是否在床 1表示有人 0表示没有人
    private int mIsOnBed;


    public int getHeart() {
        return mHeart;
    }

    public void setHeart(int heart) {
        mHeart = heart;
    }

    public int getBreath() {
        return mBreath;
    }

    public void setBreath(int breath) {
        mBreath = breath;
    }

    /**
     * Returns the int flag rather than a boolean despite the is prefix, so callers compare it to a
     * number.
     */
    public int isBodyMove() {
        return mIsBodyMove;
    }

    public void setBodyMove(int bodyMove) {
        mIsBodyMove = bodyMove;
    }

    public int isOnBed() {
        return mIsOnBed;
    }

    public void setOnBed(int onBed) {
        mIsOnBed = onBed;
    }

    @Override
    public String toString() {
        // For heart 60, breath 15, movement 0 and on-bed 1 this gives "heart-60 breath-15
        // isBoyMode-0 isOnBed-1".
        String content = "heart-" + mHeart
                + " breath-" + mBreath
                + " isBoyMode-" + isBodyMove()
                + " isOnBed-" + mIsOnBed;
        return content;
    }
}
