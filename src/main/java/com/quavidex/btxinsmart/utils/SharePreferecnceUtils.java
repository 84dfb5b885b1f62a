/*
 * Stores four values in the application's "csmart" preference file, each under a key made by
 * putting Constants.PACKAGE directly in front of a "share." name. Each setter writes one key and
 * commits at once. Each getter reads its key back with a fixed default when unset: 0 for the
 * source, "cchipbt" for the login type, "0:0" for the login info and "" for the uuid.
 */
package com.quavidex.btxinsmart.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavidex.btxinsmart.CSmartApplication;

public class SharePreferecnceUtils {

    /**
     * File name shared by every method in this class, separate from the files used by
     * SharePreferecnceUtil.
     */
    private static final String SHARE_CSMART = "csmart";
    /**
     * No separator is added, so the key is exactly Constants.PACKAGE followed by "share.source".
     * All four keys follow this rule.
     */
    private static final String SHARE_SOURCE = Constants.PACKAGE + "share.source";
    private static final String SHARE_LOGIN = Constants.PACKAGE + "share.login";
    private static final String SHARE_TYPE = Constants.PACKAGE + "share.type";
    private static final String SHARE_UUID = Constants.PACKAGE + "share.uuid";

    public static void setSource(int source) {
        SharedPreferences sp =
                CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Editing and committing are chained, so the write is done before setSource returns. Every
        // setter in this class uses the same pattern.
        edit.putInt(SHARE_SOURCE, source).commit();
    }

    public static int getSource() {
        SharedPreferences sp =
                CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        return sp.getInt(SHARE_SOURCE, 0);
    }

    public static void setLoginType(String type) {
        SharedPreferences sp =
                CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(SHARE_TYPE, type).commit();
    }

    public static String getLoginType() {
        SharedPreferences sp =
                CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        return sp.getString(SHARE_TYPE, "cchipbt");
    }

    public static void setLoginInfo(String info) {
        SharedPreferences sp =
                CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(SHARE_LOGIN, info).commit();
    }

    public static String getLoginInfo() {
        SharedPreferences sp =
                CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        return sp.getString(SHARE_LOGIN, "0:0");
    }


    public static void setUuid(String uuid) {
        SharedPreferences sp =
                CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(SHARE_UUID, uuid).commit();
    }

    public static String getUuid() {
        SharedPreferences sp =
                CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        return sp.getString(SHARE_UUID, "");
    }


}
