package com.quavidex.btxinsmart.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavidex.btxinsmart.R;

/**
 * Display options for images the app loads with Universal Image Loader.
 */
public class ImageOptions {

    /** Covers and avatars in lists and headers: cached, with the default cover until they load. */
    public static DisplayImageOptions getListOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_default)
                .showImageForEmptyUri(R.drawable.cover_default)
                .showImageOnFail(R.drawable.cover_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
