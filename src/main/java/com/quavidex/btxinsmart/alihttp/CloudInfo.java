/*
 * Turns a JSON reply into a MusicInfo by walking a MusicEntity down its nested service_data,
 * serviceDataMap, switchAudio and data levels, then converting the "minutes:seconds" duration text
 * to milliseconds. Any failure along that chain returns null instead of throwing, whether a level
 * is missing, the JSON is bad or the duration is malformed.
 */
package com.quavidex.btxinsmart.alihttp;

import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.entity.MusicEntity;
import com.google.gson.Gson;

/**
 * Des:解析类
 */
public class CloudInfo {
    private static final String TAG = CloudInfo.class.getSimpleName();

    /**
     * 返回解析之后的歌曲信息，解析失败返回null
     */
    public static MusicInfo getInfo(String result) {

        //创建gson对象
        Gson gson = new Gson();
        MusicInfo music = null;
        try {
            // If Gson yields no entity or any nested getter returns null, the next dereference
            // throws and the empty catch leaves music as null.
            MusicEntity entity = gson.fromJson(result, MusicEntity.class);

            MusicEntity.ServiceDataBean service_data = entity.getService_data();

            MusicEntity.ServiceDataBean.ServiceDataMapBean serviceDataMap = service_data.getServiceDataMap();
            MusicEntity.ServiceDataBean.ServiceDataMapBean.SwitchAudioBean switchAudio = serviceDataMap.getSwitchAudio();
            MusicEntity.ServiceDataBean.ServiceDataMapBean.SwitchAudioBean.DataBean data = switchAudio.getData();

            // Both leading ids are fixed at -1L. The duration goes through timeFormat, so "3:25"
            // becomes 3 * 60000 + 25 * 1000 = 205000 ms.
            music = new MusicInfo(-1L, -1L,
                    data.getName(), data.getPlayUrl(), timeFormat(data.getDuration()),
                    data.getCollectionName(), data.getArtist(), data.getLogo());

        } catch (Exception e) {
        }
        return music;

    }

    /**
     * 将分钟：秒转换成毫秒
     */
    private static Long timeFormat(String durations) {
        // A duration without ":" leaves duration[1] out of range, and a non-numeric part makes
        // Integer.valueOf throw. Both exceptions reach the catch in getInfo, which then returns
        // null.
        String[] duration = durations.split(":");
        long min = 60000 * Integer.valueOf(duration[0]);
        long sec = 1000 * Integer.valueOf(duration[1]);
        return min + sec;
    }
}
