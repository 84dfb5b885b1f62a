// Stand-in for an Alink SDK-internal type: the SDK's usage statistics (here only logged).
package com.aliyun.alink.linksdk;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.Map;

public class StatsReporter {

    private static final String TAG = "ALK_Stats";

    private StatsReporter() {
    }

    public static void report(String event, Map<String, String> params) {
        ALog.d(TAG, event + " " + params);
    }

    public static void report(String event, int code, String msg) {
        ALog.d(TAG, event + " code=" + code + " msg=" + msg);
    }
}
