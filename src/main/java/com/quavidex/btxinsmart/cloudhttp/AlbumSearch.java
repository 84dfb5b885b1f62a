package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.quavidex.btxinsmart.bean.AlbumEntity;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * One page of the albums whose titles match a keyword (pages count from 1). Answers 20080 with
 * Bundle "list" (ArrayList of AlbumEntity), "pager" and "count" (all matches), or 20081.
 */
public class AlbumSearch {

    public static final int MSG_ALBUM_SUCC = 20080;
    public static final int MSG_ALBUM_FAIL = 20081;

    private final Handler mHandler;

    public AlbumSearch(Context context, Handler handler) {
        mHandler = handler;
    }

    public void getAlbumSearch(String keyword, int page, int pageSize) throws JSONException {
        CloudRequest.get("/cloud/search/albums",
                CloudRequest.pageAnswer(mHandler, MSG_ALBUM_SUCC, MSG_ALBUM_FAIL, "albums",
                        new TypeToken<ArrayList<AlbumEntity>>() { }.getType(), "list"),
                "q", keyword, "page", page, "count", pageSize);
    }
}
