/*
 * Builds the SDK storage paths, server endpoints and config file name once, when the class first
 * loads. Values come from external storage, system properties with built-in defaults and
 * SdkManager's locale.
 */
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
    public static String baseUrl = System.getProperty("obvera.sdk.push", "http://newapi.cloud.example");
    /**
     * The server property is read as host:port; the host is taken here and the part after the
     * colon becomes tcpPort.
     */
    public static String nlsHost = System.getProperty("obvera.sdk.server", "nls.cloud.example:6779").split(":")[0];
    /**
     * Derived from baseUrl at load time, so assigning baseUrl later does not update these URLs.
     */
    public static String v1Url = baseUrl + "/v1.0";
    public static String v11Url = baseUrl + "/v1.1";
    public static String v2Url = baseUrl + "/v2.0";

    /***********************
     * 消息中心
     **********************/
    public static int tcpPort = Integer.parseInt(System.getProperty("obvera.sdk.server", "nls.cloud.example:6779").split(":")[1]);
    /**********************
     * 配置文件名称
     **********************/
    public static String configFileName = "cloudwindow_" + SdkManager.getInstance().getLocale().toString() + ".properties";
}
