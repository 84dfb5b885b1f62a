/*
 * Converts a flat CurMusicEntity JSON reply into a MusicInfo, with the duration turned from
 * "minutes:seconds" text into milliseconds. A missing, empty or colon-less duration counts as 0 ms
 * instead of failing. Any other exception is logged, and the method returns null.
 */
package com.quavidex.btxinsmart.alihttp;

import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.entity.CurMusicEntity;
import com.google.gson.Gson;

/**
 * Des:解析类
 */
public class CurMusicInfo {
    private static final String TAG = CurMusicInfo.class.getSimpleName();

    /**
     * 返回解析之后的歌曲信息，解析失败返回null
     */
    public static MusicInfo getInfo(String result) {

        //创建gson对象
        Gson gson = new Gson();
        MusicInfo music = null;
        try {
            CurMusicEntity entity = gson.fromJson(result, CurMusicEntity.class);
            String duration = entity.getDuration();
            // TextUtils.isEmpty treats null and "" alike, so both become "0:0" and give 0 ms.
            duration = TextUtils.isEmpty(duration) ? "0:0" : duration;
            music = new MusicInfo(-1L, -1L,
                    entity.getName(), entity.getPlayUrl(), timeFormat(duration),
                    entity.getCollectionName(), entity.getArtist(), entity.getLogo());

        } catch (Exception e) {
            Log.e(TAG, "e: "+e.toString());
        }
        return music;

    }

    /**
     * 将分钟：秒转换成毫秒
     */
    private static Long timeFormat(String durations) {
        // This guard means "245" becomes "0:0" and gives 0 ms rather than an index error. "4:05"
        // gives 240000 + 5000 = 245000.
        if(!durations.contains(":")) durations = "0:0";
        String[] duration = durations.split(":");
        long min = 60000 * Integer.valueOf(duration[0]);
        long sec = 1000 * Integer.valueOf(duration[1]);
        return min + sec;
    }
}
