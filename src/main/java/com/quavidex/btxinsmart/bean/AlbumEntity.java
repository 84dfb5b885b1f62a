/*
 * Plain serialisable record of one cloud album: its id, title, small and large cover URLs, track
 * count and nickname, set and read through its accessors.
 */
package com.quavidex.btxinsmart.bean;

import java.io.Serializable;

/**
 * A cloud catalogue album.
 */
public class AlbumEntity implements Serializable {

    /**
     * A fixed value lets a serialised album be read back after compatible class changes. Change it
     * only when the field layout breaks compatibility.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String album_title;
    private String cover_url_small;
    private String cover_url_large;
    /**
     * An int that reads 0 when never set, which looks the same as an empty album.
     */
    private int include_track_count;
    private String nickname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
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

    public int getInclude_track_count() {
        return include_track_count;
    }

    public void setInclude_track_count(int include_track_count) {
        this.include_track_count = include_track_count;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        // Prints only the id, title and track count; the cover URLs and nickname are left out.
        return "AlbumEntity [id=" + id + ", album_title=" + album_title + ", include_track_count="
                + include_track_count + "]";
    }
}
