/*
 * Static SDK logger configured through three setters. d and i print to logcat only at
 * LOG_LEVEL_ALL. e prints at any level except LOG_LEVEL_NO. After printing, each method calls
 * save, which appends a line to a file only when file logging is on and the caller passed save as
 * true.
 */
package com.ralvitra.sdk.util;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK日志: 按等级输出到logcat; 打开存储且调用时要求存储的日志同时追加到日志文件。
 * setLogLevel/setLog2File不能读SdkConstants(可能在setContext之前调用)。
 */
public class Log {

    /**
     * Defaults to LOG_LEVEL_ALL, so everything prints until setLogLevel is called.
     */
    private static RalvitraSDKConstant.LOG_LEVEL mLevel = RalvitraSDKConstant.LOG_LEVEL.LOG_LEVEL_ALL;
    private static boolean mLog2File = false;
    private static String mLogFile = null;

    public static void setLogLevel(RalvitraSDKConstant.LOG_LEVEL level) {
        mLevel = level;
    }

    public static void setLog2File(boolean log2File) {
        mLog2File = log2File;
    }

    public static void setLogFile(String path) {
        mLogFile = path;
    }

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void d(String tag, String msg, boolean save) {
        if (mLevel == RalvitraSDKConstant.LOG_LEVEL.LOG_LEVEL_ALL) {
            android.util.Log.d(tag, msg);
            save("D", tag, msg, save);
        }
    }

    public static void i(String tag, String msg) {
        i(tag, msg, false);
    }

    public static void i(String tag, String msg, boolean save) {
        if (mLevel == RalvitraSDKConstant.LOG_LEVEL.LOG_LEVEL_ALL) {
            android.util.Log.i(tag, msg);
            save("I", tag, msg, save);
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, false);
    }

    public static void e(String tag, String msg, boolean save) {
        if (mLevel != RalvitraSDKConstant.LOG_LEVEL.LOG_LEVEL_NO) {
            android.util.Log.e(tag, msg);
            save("E", tag, msg, save);
        }
    }

    /**
     * Synchronized so that appends from several threads do not interleave within the file.
     */
    private static synchronized void save(String level, String tag, String msg, boolean save) {
        if (!mLog2File || !save) {
            return;
        }
        // The path is chosen on every call. Without setLogFile, it is sdk.log under
        // SdkConstants.logDir.
        File file = new File(mLogFile != null ? mLogFile : SdkConstants.logDir + "/sdk.log");
        file.getParentFile().mkdirs();
        // Opens in append mode, and try-with-resources closes the file after each line.
        try (FileWriter writer = new FileWriter(file, true)) {
            // Each line is a millisecond timestamp, then for example "E/Net: timeout".
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception e) {
            // Write errors go straight to android.util.Log rather than this class's e(), so a
            // failing file cannot recurse into save, and nothing is thrown to the caller.
            android.util.Log.e(tag, "log file: " + e.getMessage());
        }
    }
}
