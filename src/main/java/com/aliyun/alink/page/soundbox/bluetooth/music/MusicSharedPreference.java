package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per speaker uuid, the channel and item last played ({"channelId":..,"itemId":..}).
 * It uses the context SpeechManager was started with; before that nothing is read or saved.
 */
public class MusicSharedPreference {

    private static final String PREFERENCE_NAME = "alink_music_play";

    private static SharedPreferences getPreferences() {
        Context context = SpeechManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getMusicPlayParams(String uuid) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null || uuid == null) {
            return null;
        }
        return preferences.getString(uuid, null);
    }

    public static void setMusicPlayParams(String uuid, String json) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null && uuid != null) {
            preferences.edit().putString(uuid, json).apply();
        }
    }
}
