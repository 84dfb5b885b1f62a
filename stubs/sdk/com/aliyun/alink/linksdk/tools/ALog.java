// Stand-in for the Alink SDK's logging helper.
package com.aliyun.alink.linksdk.tools;

import android.util.Log;

/**
 * android.util.Log behind a level: messages below the level set by AlinkSDK.setLogLevel are
 * dropped (1 debug, 2 info, 3 warn, 4 error).
 */
public class ALog {

    public static final byte LEVEL_DEBUG = 1;
    public static final byte LEVEL_INFO = 2;
    public static final byte LEVEL_WARN = 3;
    public static final byte LEVEL_ERROR = 4;

    private static volatile byte level = LEVEL_WARN;

    private ALog() {
    }

    public static void setLevel(byte newLevel) {
        level = newLevel;
    }

    public static String makeLogTag(Class<?> cls) {
        return "ALK_" + cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        if (level <= LEVEL_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (level <= LEVEL_INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (level <= LEVEL_WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
