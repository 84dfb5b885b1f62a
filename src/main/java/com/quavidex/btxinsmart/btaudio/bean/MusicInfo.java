/*
 * Describes one song: file location, title, artist, length, size, type, album and playlist ids,
 * plus display state such as progress, a bitmap and a SlideView. It is Serializable and also has
 * two JSON forms, each written by one method and read back by its matching static parser.
 * getObjJSONData with parseData uses the file keys _data, title, _size and mime_type, while
 * getObjJSONRecentData with RecentparseData uses playUrl, _id, albumId and playlist. Each form
 * carries only its own fields, so a round trip through one leaves the other's fields at their
 * defaults.
 */
package com.quavidex.btxinsmart.btaudio.bean;

import android.graphics.Bitmap;

import com.quavidex.btxinsmart.slideview.SlideView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicInfo implements Serializable {
    // 专辑图片
    private Bitmap mBitmap;

    /**
     * A fixed serialVersionUID lets objects serialized earlier still deserialize; changing it
     * makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7130440677218157438L;

    private String name, artist, url;
    public String albumUrl, coverUrl;
    public String cloudAlbumUrl;
    private long duration;
    private long _id, albumId;
    private long whichType;
    public String mimeType;
    public SlideView slideView;
    private long fileSize;

    /**
     * progress, num and playlist are set only through their own setters or constructors; neither
     * JSON form carries progress or num.
     */
    private int progress;
    private long num,playlist;
    public int getProgress() {
        return progress;
    }
    public void setProgress(int progress ){
        this.progress = progress ;
    }
    /**
     * Builds an entry with just a name and num; all other fields keep their defaults of null or 0.
     */
    public MusicInfo(String name,long num){
        this.name = name ;
        this.num = num ;
    }
    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }
    public long getPlaylist() {
        return playlist;
    }

    public void setPlaylist(long playlist) {
        this.playlist = playlist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * setDuration has a long and an int overload, both storing the same long field; parseData
     * reaches the int one and RecentparseData the long one.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public MusicInfo() {
        super();
    }

    public long get_Id() {
        return _id;
    }

    public void set_Id(long _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public void setAlbumUrl(String albumUrl) {
        this.albumUrl = albumUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Fills the fields used by the recent form; fileSize, mimeType and whichType stay at their
     * defaults.
     */
    public MusicInfo(String name, String artist, String url, long duration, long _id, long albumId, long playlist) {
        super();
        this.name = name;
        this.artist = artist;
        this.url = url;
        this.playlist = playlist;
        this.duration = duration;
        this._id = _id;
        this.albumId = albumId;
    }

    /**
     * The text lists name, artist, url, playlist, duration and the two ids only.
     */
    @Override
    public String toString() {
        return "MusicInfo [name=" + name + ", artist=" + artist + ", url=" + url + ", playlist="
                + playlist + ", duration=" + duration + ", _id=" + _id + ", albumId="
                + albumId + "]";
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getWhichType() {
        return whichType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Fills the fields used by the file form; _id, albumId and playlist stay 0.
     */
    public MusicInfo(String name, String artist, String url, String mimeType, long duration, long fileSize, long whichType) {
        super();
        this.name = name;
        this.artist = artist;
        this.url = url;
        this.duration = duration;
        this.fileSize = fileSize;
        this.whichType = whichType;
        this.mimeType = mimeType;
    }

    /**
     * Keys here must match those parseData reads; changing one side alone loses that field on
     * restore.
     */
    public JSONObject getObjJSONData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_data", url);
            jsonObject.put("title", name);
            jsonObject.put("_size", fileSize);
            jsonObject.put("mime_type", mimeType);
            jsonObject.put("artist", artist);
            jsonObject.put("duration", duration);
            jsonObject.put("whichType", whichType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public JSONObject getObjJSONRecentData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", getName());
            jsonObject.put("artist", getArtist());
            jsonObject.put("playUrl", getUrl());
            jsonObject.put("_id", get_Id());
            jsonObject.put("albumId", getAlbumId());
            jsonObject.put("duration", getDuration());
            jsonObject.put("playlist", getPlaylist());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setWhichType(long whichType) {
        this.whichType = whichType;
    }

    /**
     * A missing key becomes "" or 0, so a record without title gives a name of "", which
     * SongsComparator sorts ahead of every non-empty, non-null name.
     */
    public static MusicInfo parseData(JSONObject jsonObject) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setName(jsonObject.optString("title"));
        musicInfo.setArtist(jsonObject.optString("artist"));
        musicInfo.setUrl(jsonObject.optString("_data"));
        musicInfo.setFileSize(jsonObject.optInt("_size"));
        musicInfo.setMimeType(jsonObject.optString("mime_type"));
        musicInfo.setDuration(jsonObject.optInt("duration"));
        musicInfo.setWhichType(jsonObject.optInt("whichType"));
        return musicInfo;
    }
    /**
     * Reads with optLong throughout, so ids and duration keep their full long range.
     */
    public static MusicInfo RecentparseData(JSONObject jsonObject) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setName(jsonObject.optString("title"));
        musicInfo.setArtist(jsonObject.optString("artist"));
        musicInfo.setUrl(jsonObject.optString("playUrl"));
        musicInfo.set_Id(jsonObject.optLong("_id"));
        musicInfo.setAlbumId(jsonObject.optLong("albumId"));
        musicInfo.setDuration(jsonObject.optLong("duration"));
        musicInfo.setPlaylist(jsonObject.optLong("playlist"));
        return musicInfo;
    }

}
