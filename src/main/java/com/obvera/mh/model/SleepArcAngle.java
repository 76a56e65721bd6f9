/*
 * Describes one arc to draw: its start angle, its sweep, and a skip flag.
 */
package com.obvera.mh.model;

public class SleepArcAngle {
    //起始角度
    public float startAngle;
    //绘制角度
    public float sweepAngle;

    //角度数据为空,然后跳过[针对Intervention]
    public boolean isSkip;
}
