/*
 * Serialisable record of one cloud track with its title, nickname, duration, play URL, both cover
 * URLs and the id and title of its album. Duration is in seconds while MusicInfo's is in
 * milliseconds, so turning one into the other needs a factor of 1000. For example, 215.5 becomes
 * 215500.
 */
package com.quavidex.btxinsmart.bean;

import java.io.Serializable;

/**
 * A cloud track with the album it belongs to: a track found by a search (and, as CloudTrackEntity,
 * a track of an album's list).
 */
public class TrackEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A long, unlike AlbumEntity's int id.
     */
    private long id;
    private String title;
    private String nickname;
    /** Length in seconds. */
    private double duration;
    /**
     * The only play URL this class carries.
     */
    private String play_url_64;
    private String cover_url_small;
    private String cover_url_large;
    /**
     * Held as text while AlbumEntity.id is an int. Matching a track to an album needs a
     * conversion, for example String.valueOf(album.getId()).equals(track.getAlbum_id()).
     */
    private String album_id;
    private String album_title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getPlay_url_64() {
        return play_url_64;
    }

    public void setPlay_url_64(String play_url_64) {
        this.play_url_64 = play_url_64;
    }

    public String getCover_url_small() {
        return cover_url_small;
    }

    public void setCover_url_small(String cover_url_small) {
        this.cover_url_small = cover_url_small;
    }

    public String getCover_url_large() {
        return cover_url_large;
    }

    public void setCover_url_large(String cover_url_large) {
        this.cover_url_large = cover_url_large;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
    }

    @Override
    public String toString() {
        // getSimpleName makes a CloudTrackEntity print under its own class name, not as
        // TrackEntity.
        return getClass().getSimpleName() + " [id=" + id + ", title=" + title + ", album_id=" + album_id + ", duration=" + duration + "]";
    }
}
