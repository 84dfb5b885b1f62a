package com.quavidex.btxinsmart.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.MusicInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Album covers for the player screens.
 */
public class MediaUtil {

    private static final String TAG = MediaUtil.class.getSimpleName();

    /** The message that carries the cover: what 1001, obj a Bitmap (never null). */
    public static final int MSG_COVER = 1001;

    /** Covers of local tracks, by MediaStore album id. */
    private static final String ALBUM_ART_URI = "content://media/external/audio/albumart/";

    /** Covers are decoded to about this size; enough for the player and cheap to blur. */
    private static final int COVER_SIZE = 480;

    /** One worker, so covers arrive in the order they were asked for. */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    private static Bitmap sDefaultCover;

    /**
     * Loads the cover of a track off the UI thread and hands it to the handler as what 1001 with
     * the Bitmap in obj. A cloud track's cover comes from its cover URL, a local track's from its
     * MediaStore album; a track with no cover, or no track (null), gets the default cover.
     * When the context is an activity, a cover that comes after the activity is destroyed is
     * dropped, since its views are gone by then.
     */
    public static void asygetBmp(Context context, final MusicInfo info, final Handler handler) {
        final Context appContext = context.getApplicationContext();
        final Activity owner = context instanceof Activity ? (Activity) context : null;
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = loadCover(info);
                } catch (Exception e) {
                    Log.e(TAG, "cover of " + info + ": " + e);
                }
                if (bitmap == null) {
                    bitmap = getDefaultCover(appContext);
                }
                final Message msg = handler.obtainMessage(MSG_COVER, bitmap);
                // Delivered on the handler's thread, where the check and the delivery cannot be
                // split by the activity's onDestroy.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (owner == null || !owner.isDestroyed()) {
                            handler.dispatchMessage(msg);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap loadCover(MusicInfo info) {
        if (info == null || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        String uri = null;
        String cover = info.getCoverUrl();
        if (!TextUtils.isEmpty(cover)) {
            uri = cover.startsWith("/") ? "file://" + cover : cover;
        } else if (info.getAlbumId() > 0) {
            uri = ALBUM_ART_URI + info.getAlbumId();
        }
        if (uri == null) {
            return null;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return ImageLoader.getInstance().loadImageSync(uri, new ImageSize(COVER_SIZE, COVER_SIZE), options);
    }

    private static synchronized Bitmap getDefaultCover(Context context) {
        if (sDefaultCover == null) {
            sDefaultCover = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_album_normal);
        }
        return sDefaultCover;
    }
}
