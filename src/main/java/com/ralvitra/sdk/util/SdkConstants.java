package com.ralvitra.sdk.util;

import android.os.Environment;

public final class SdkConstants {

    /**************************
     * 文件路径
     *************************/
    public static String sdkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/devicesdk";
    public static String logDir = sdkDir + "/log";

    /***********************
     * 环境信息
     **********************/
    public static String baseUrl = "http://newapi.cloud.example";
    public static String nlsHost = "nls.cloud.example";
    public static String v1Url = baseUrl + "/v1.0";
    public static String v11Url = baseUrl + "/v1.1";
    public static String v2Url = baseUrl + "/v2.0";

    /***********************
     * 消息中心
     **********************/
    public static int tcpPort = 6779;
    /**********************
     * 配置文件名称
     **********************/
    public static String configFileName = "cloudwindow_" + SdkManager.getInstance().getLocale().toString() + ".properties";
}
