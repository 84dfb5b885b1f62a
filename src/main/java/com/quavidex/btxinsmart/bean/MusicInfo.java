package com.quavidex.btxinsmart.bean;

import java.io.Serializable;

/**
 * A track the phone's player plays: a local file from MediaStore or a cloud URL. The duration is
 * in milliseconds. Not the same class as btaudio.bean.MusicInfo, which holds the speaker's clips.
 */
public class MusicInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long albumId;
    private String title;
    private String url;
    private long duration;
    private String album;
    private String artist;
    private String coverUrl;
    private boolean select;

    public MusicInfo(long id, long albumId, String title, String url, long duration,
                     String album, String artist, String coverUrl) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.url = url;
        this.duration = duration;
        this.album = album;
        this.artist = artist;
        this.coverUrl = coverUrl;
    }

    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /** Length in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return "MusicInfo{title=" + title + ", url=" + url + ", duration=" + duration + "}";
    }
}
