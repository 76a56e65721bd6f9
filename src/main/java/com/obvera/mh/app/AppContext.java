/*
 * At process start this Application subclass stores itself in a static for global access, then
 * sets up shared preferences, the xUtils HTTP and database layer, push messaging, the X5 web
 * engine and file logging, in that order. sDaoConfig is kept static so other code can open the
 * same database through x.getDb.
 */
package com.obvera.mh.app;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.blankj.ALog;
import com.tencent.smtt.sdk.QbSdk;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.DbManager;
import org.xutils.x;

public class AppContext extends Application {

    public static final boolean DEBUG = true;
    /**
     * Assigned at the top of onCreate, so instance() returns null only if it is called before the
     * Application has been created.
     */
    private static AppContext sAppContext;
    /**
     * Built in initDbManager; passing this to x.getDb reaches the same "obvera_database" file, at
     * schema version 1.
     */
    public static DbManager.DaoConfig sDaoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below, so that any code they reach, and the analytics error
        // path in CacheHttpCallback, can get the context through instance().
        sAppContext = this;
        com.obvera.mh.util.SpUtils.init(this);

        // xUtils is initialised before initDbManager, which opens the database through x.getDb.
        initXUtils();
        initDbManager();
        initJPush();

        // The null argument means no callback is given for the result of the X5 environment setup.
        QbSdk.initX5Environment(this, null);

        initALog();

    }

    public static AppContext instance() {
        return sAppContext;
    }

    private void initXUtils() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
        // A connection is accepted only when the host equals one of the listed API names, ignoring
        // case, and the SSL session is still valid; every other host is refused.
        x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean isVerify = hostname.equalsIgnoreCase("api.tmp.vendor-net.example")
                        || hostname.equalsIgnoreCase("api.prod.vendor-net.example")
                        || hostname.equalsIgnoreCase("api.vendor-com.example")
                        || hostname.equalsIgnoreCase("api.vendor.example")
                        || hostname.equalsIgnoreCase("api.us.vendor.example")
                        || hostname.equalsIgnoreCase("api.jp.vendor.example")
                        || hostname.equalsIgnoreCase("api.bj.vendor.example")
                        || hostname.equalsIgnoreCase("api.hk.vendor.example")
                        || hostname.equalsIgnoreCase("api.sh.vendor.example");
                return isVerify && session.isValid();
            }
        });
    }

    private void initDbManager() {
        sDaoConfig = new DbManager.DaoConfig()
                .setDbName("obvera_database")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });
        // Opening the database here creates the file if it is absent; write-ahead logging lets
        // reads go ahead while a write is in progress.
        final DbManager db = x.getDb(sDaoConfig);
        db.getDatabase().enableWriteAheadLogging();
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    private void initALog() {
        // DEBUG is the master switch; with console output off, every level from VERBOSE up goes
        // only to log files, under the single global tag "OBVERA".
        ALog.init(this)
                .setLogSwitch(DEBUG)// 设置 log 总开关，包括输出到控制台和文件
                .setConsoleSwitch(false)// 设置是否输出到控制台开关
                .setGlobalTag("OBVERA")// 设置 log 全局标签
                // 当全局标签不为空时，我们输出的 log 全部为该 tag，
                // 为空时，如果传入的 tag 为空那就显示类名，否则显示 tag
                .setLogHeadSwitch(true)// 设置 log 头信息开关
                .setLog2FileSwitch(true)// 打印 log 时是否存到文件的开关
                .setDir("")// 当自定义路径为空时，写入应用的 /cache/log/ 目录中
                .setFilePrefix("")// 当文件前缀为空时，默认为 alog，即写入文件为 alog-MM-dd.txt
                .setBorderSwitch(true)// 输出日志是否带边框开关
                .setSingleTagSwitch(true)// 一条日志仅输出一条
                .setConsoleFilter(Log.VERBOSE)// log 的控制台过滤器，和 logcat 过滤器同理
                .setFileFilter(Log.VERBOSE)// log 文件过滤器，和 logcat 过滤器同理
                .setStackDeep(1)// log 栈深度
                .setStackOffset(0);// 设置栈偏移，比如二次封装的话就需要设置
    }

    /**
     * Sets a similar check as the process-wide default for HttpsURLConnection, accepting a single
     * host name and only while the session is valid.
     */
    private void initHttpsURLConnection() {
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean isVerify = hostname.equalsIgnoreCase("api.vendor-com.example");
                return isVerify && session.isValid();
            }
        });
    }

}
