package com.quavidex.btxinsmart.utils;

import android.os.Environment;

/**
 * App-wide keys: broadcast actions, intent extra and preference keys, storage paths, and the address
 * of the app's cloud server.
 */
public class Constants {

    /** Prefix for preference keys. */
    public static final String PACKAGE = "com.quavidex.btxinsmart.";

    // Broadcast actions
    public static final String ACTION_UPDATE_APP = PACKAGE + "action.UPDATE_APP";
    public static final String ACTION_UPDATE_DEVICE = PACKAGE + "action.UPDATE_DEVICE";
    public static final String ACTION_BINDER_SUC = PACKAGE + "action.BINDER_SUC";
    public static final String ACTION_UPDATE_GUI = PACKAGE + "action.UPDATE_GUI";
    public static final String ACTION_STOP_MEDIA = PACKAGE + "action.STOP_MEDIA";
    public static final String ACTION_ANIM_START = PACKAGE + "action.ANIM_START";
    public static final String ACTION_ANIM_STOP = PACKAGE + "action.ANIM_STOP";
    public static final String ACTION_ALIDATA_SUC = PACKAGE + "action.ALIDATA_SUC";
    public static final String ACTION_ALIDATA_ERROR = PACKAGE + "action.ALIDATA_ERROR";

    // Intent extra and preference keys
    public static final String INTENT_ERROR = "intent_error";
    public static final String ISSAVE = "is_save";
    public static final String RENAME = "rename";
    public static final String SP_EQ = "sp_eq";

    /** Image cache directory, relative to the app's own cache root. */
    public static final String IMAGE_CACHE_PATH = "btxinsmart/imagecache";

    /** The file the phone recording is written to (and handed to the audio editor). */
    public static final String RECORD =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/btxinsmart/record.wav";

    private static final String SERVER_PROPERTY = "btxinsmart.server";
    private static final String SERVER_DEFAULT = "http://localhost:8800";

    /**
     * The app's cloud server, read on every call so a run can point it elsewhere (system property
     * "btxinsmart.server"). Never ends with a slash.
     */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY, SERVER_DEFAULT);
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
