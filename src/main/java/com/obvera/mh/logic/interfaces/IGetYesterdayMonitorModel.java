/*
 * Declares heart and breath body-sign requests, each taking an int and a string.
 */
package com.obvera.mh.logic.interfaces;

public interface IGetYesterdayMonitorModel
{
    void getBodySignHeart(int anchorDate, String anchorDate1);
    void getBodySignBreath(int anchorDate, String anchorDate1);
}
