package com.aliyun.alink.page.soundbox.bluetooth.tools;

import android.util.Log;

/**
 * Debug logging for the speaker's cloud side. mIsOpenLog switches it on or off; SpeechManager also
 * hands it to the recognizer.
 */
public class LogUtils {

    public static boolean mIsOpenLog = true;

    public static void debug(String tag, String msg) {
        if (mIsOpenLog) {
            Log.d(tag, msg);
        }
    }
}
