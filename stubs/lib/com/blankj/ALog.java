// Stand-in for the ALog logging library: called members only. Logs go to android.util.Log under
// the global tag while the log switch is on.
package com.blankj;

import android.content.Context;
import android.util.Log;

public class ALog {
    private static final Config CONFIG = new Config();

    public static Config init(Context context) {
        return CONFIG;
    }

    public static void i(Object... contents) {
        log(Log.INFO, contents);
    }

    public static void e(Object... contents) {
        log(Log.ERROR, contents);
    }

    /**
     * Contents are joined with no separator and the console switch is ignored, so only the log
     * switch and the filter decide output.
     */
    private static void log(int priority, Object... contents) {
        if (!CONFIG.mLogSwitch || priority < CONFIG.mConsoleFilter) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            sb.append(content);
        }
        Log.println(priority, CONFIG.mGlobalTag, sb.toString());
    }

    public static class Config {
        private boolean mLogSwitch = true;
        private String mGlobalTag = "ALog";
        private int mConsoleFilter = Log.VERBOSE;

        public Config setLogSwitch(boolean logSwitch) {
            mLogSwitch = logSwitch;
            return this;
        }

        /**
         * This and the other setters that only return this ignore their argument: nothing goes to
         * a file, and no border, head or stack lines are printed, whereas ALog honours them.
         */
        public Config setConsoleSwitch(boolean consoleSwitch) {
            return this;
        }

        public Config setGlobalTag(String tag) {
            mGlobalTag = tag;
            return this;
        }

        public Config setLogHeadSwitch(boolean logHeadSwitch) {
            return this;
        }

        public Config setLog2FileSwitch(boolean log2FileSwitch) {
            return this;
        }

        public Config setDir(String dir) {
            return this;
        }

        public Config setFilePrefix(String filePrefix) {
            return this;
        }

        public Config setBorderSwitch(boolean borderSwitch) {
            return this;
        }

        public Config setSingleTagSwitch(boolean singleTagSwitch) {
            return this;
        }

        public Config setConsoleFilter(int consoleFilter) {
            mConsoleFilter = consoleFilter;
            return this;
        }

        public Config setFileFilter(int fileFilter) {
            return this;
        }

        public Config setStackDeep(int stackDeep) {
            return this;
        }

        public Config setStackOffset(int stackOffset) {
            return this;
        }
    }
}
