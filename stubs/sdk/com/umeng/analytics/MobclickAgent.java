package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the usage analytics SDK: screens report when they show and hide; nothing is
 * collected or sent.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
