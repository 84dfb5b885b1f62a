package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.quavidex.btxinsmart.bean.CloudTrackEntity;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * One page of an album's tracks (pages count from 1). Answers 20060 with Bundle "track" (ArrayList
 * of CloudTrackEntity), "pager" (the page) and "count" (the album's total), or 20061. One instance
 * serves the app; each getInstance call gives it the caller's Handler.
 */
public class TrackAlbums {

    public static final int MSG_TRACK_SUCC = 20060;
    public static final int MSG_TRACK_FAIL = 20061;

    private static TrackAlbums sInstance;
    private Handler mHandler;

    private TrackAlbums() {
    }

    public static synchronized TrackAlbums getInstance(Context context, Handler handler) {
        if (sInstance == null) {
            sInstance = new TrackAlbums();
        }
        sInstance.mHandler = handler;
        return sInstance;
    }

    public void getTracksbyAlbumId(int albumId, int page, int pageSize) throws JSONException {
        CloudRequest.get("/cloud/album/tracks",
                CloudRequest.pageAnswer(mHandler, MSG_TRACK_SUCC, MSG_TRACK_FAIL, "tracks",
                        new TypeToken<ArrayList<CloudTrackEntity>>() { }.getType(), "track"),
                "album_id", albumId, "page", page, "count", pageSize);
    }
}
