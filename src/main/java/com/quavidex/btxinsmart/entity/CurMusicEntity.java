package com.quavidex.btxinsmart.entity;

/**
 * A track as the speaker's cloud session reports it (the data of a getPlayMeta answer), read with
 * Gson by alihttp.CurMusicInfo, and the track a voice answer picked (MusicEntity's data). duration
 * is "m:ss".
 */
public class CurMusicEntity {
    private String name;
    private String playUrl;
    private String duration;
    private String collectionName;
    private String artist;
    private String logo;

    public String getName() {
        return name;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getArtist() {
        return artist;
    }

    public String getLogo() {
        return logo;
    }
}
