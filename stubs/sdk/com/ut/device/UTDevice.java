// Stand-in for the device-id (UTDID) SDK; com.ta.utdid2.device.UTDevice hands on to this class.
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.alink.LinkSDK;

import java.util.UUID;

/**
 * A stable id for this install: made once, kept in the app's preferences. With a null context
 * the SDK's context is used; before any context is known the id is kept in memory and stored
 * once a context comes.
 */
public class UTDevice {

    private static final String PREFS = "utdid_store";
    private static final String KEY = "utdid";

    private static String utdid;
    private static boolean stored;

    private UTDevice() {
    }

    public static synchronized String getUtdid(Context context) {
        Context ctx = context != null ? context : LinkSDK.getContext();
        SharedPreferences prefs = ctx != null ? ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
        if (utdid == null && prefs != null) {
            utdid = prefs.getString(KEY, null);
            stored = utdid != null;
        }
        if (utdid == null) {
            utdid = UUID.randomUUID().toString().replace("-", "");
        }
        if (!stored && prefs != null) {
            prefs.edit().putString(KEY, utdid).apply();
            stored = true;
        }
        return utdid;
    }
}
