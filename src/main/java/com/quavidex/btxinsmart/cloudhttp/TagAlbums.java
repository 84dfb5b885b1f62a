package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.quavidex.btxinsmart.bean.AlbumEntity;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * One page of the albums under a tag of a category (pages count from 1). Answers 20020 with
 * Bundle "list" (ArrayList of AlbumEntity), "pager" (the page) and "count" (all albums of the tag),
 * or 20021. One instance serves the app; each getInstance call gives it the caller's Handler.
 */
public class TagAlbums {

    public static final int MSG_ALBUM_SUCC = 20020;
    public static final int MSG_ALBUM_FAIL = 20021;

    private static TagAlbums sInstance;
    private Handler mHandler;

    private TagAlbums() {
    }

    public static synchronized TagAlbums getInstance(Context context, Handler handler) {
        if (sInstance == null) {
            sInstance = new TagAlbums();
        }
        sInstance.mHandler = handler;
        return sInstance;
    }

    public void getAlbumsByTag(int categoryId, String tag, int page, int pageSize) throws JSONException {
        CloudRequest.get("/cloud/albums",
                CloudRequest.pageAnswer(mHandler, MSG_ALBUM_SUCC, MSG_ALBUM_FAIL, "albums",
                        new TypeToken<ArrayList<AlbumEntity>>() { }.getType(), "list"),
                "category_id", categoryId, "tag", tag, "page", page, "count", pageSize);
    }
}
