package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.quavidex.btxinsmart.bean.TrackEntity;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * One page of the tracks whose titles match a keyword (pages count from 1). Answers 20060 with
 * Bundle "track" (ArrayList of TrackEntity), "pager" and "count" (all matches), or 20061.
 */
public class TrackSearch {

    public static final int MSG_TRACK_SUCC = 20060;
    public static final int MSG_TRACK_FAIL = 20061;

    private final Handler mHandler;

    public TrackSearch(Context context, Handler handler) {
        mHandler = handler;
    }

    public void getTrackSearch(String keyword, int page, int pageSize) throws JSONException {
        CloudRequest.get("/cloud/search/tracks",
                CloudRequest.pageAnswer(mHandler, MSG_TRACK_SUCC, MSG_TRACK_FAIL, "tracks",
                        new TypeToken<ArrayList<TrackEntity>>() { }.getType(), "track"),
                "q", keyword, "page", page, "count", pageSize);
    }
}
