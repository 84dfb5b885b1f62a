/*
 * Grid adapter for AliData category cards: each cell shows a title, a playing marker, and either a
 * bundled drawable or a cover downloaded on its own thread. The ViewHolder records which item id a
 * recycled cell currently shows. updateItemView starts a download only when that id changes, and
 * the download's UI callback discards its bitmap if the cell has been rebound in the meantime.
 * Items are added and cleared under a class-wide lock, and callers must notify the grid themselves
 * after changing them.
 */
package com.quavidex.btxinsmart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.AliData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private static final String TAG = GridViewAdapter.class.getSimpleName();

    private List<AliData> mItems = new ArrayList<AliData>();
    private Context mContext;
    LayoutInflater inflater = null;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    {
        // Caches in memory, shows the default cover while loading or on failure, decodes as
        // RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and fades images in over 100 ms.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).considerExifParams(true)
                .showStubImage(R.drawable.cover_default)
                .showImageOnLoading(R.drawable.cover_default)
                .showImageOnFail(R.drawable.cover_default)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();
    }

    public GridViewAdapter(Context context) {
        mContext = context;
    }


    public void addItem(AliData data) {
        // Locks on the class object, so every instance shares one lock; getCount and getView read
        // the list without it.
        synchronized (GridViewAdapter.class) {
            mItems.add(data);
        }
    }

    public void clear() {
        synchronized (GridViewAdapter.class) {
            mItems.clear();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int postion) {
        // Out-of-range positions return null, e.g. with 3 items position 3 or -1 gives null.
        if (postion < 0 || postion > mItems.size() - 1)
            return null;
        else
            return mItems.get(postion);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertview == null) {
            holder = new ViewHolder();
            convertview = LayoutInflater.from(mContext).inflate(
                    R.layout.item_gview_category, null);
            holder.iv = (ImageView) convertview.findViewById(R.id.iv_item);
            holder.tv = (TextView) convertview.findViewById(R.id.tv_item);
            holder.tv_status = (TextView) convertview.findViewById(R.id.tv_playstatus);

            convertview.setTag(holder);

        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        if (holder != null) {
            updateItemView(convertview, position);
        }
        return convertview;
    }

    public void updateItemView(View view, int postion) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // A positive image id means a bundled drawable, shown at once with no download.
        if (mItems.get(postion).getImgId() > 0) {
            holder.iv.setImageResource(mItems.get(postion).getImgId());
        } else if (!mItems.get(postion).getItemId().equals(holder.itemId)) {
            // Only download when the view shows a different item
            MyThread myThread = new MyThread(mItems.get(postion).getImageUrl(), mItems.get(postion).getItemId(), holder);
            myThread.start();
        }

        if (mItems.get(postion).getPlaying())
            holder.tv_status.setVisibility(View.VISIBLE);
        else
            holder.tv_status.setVisibility(View.INVISIBLE);
        holder.tv.setText(mItems.get(postion).getTitle());
        // This runs on the UI thread before any posted download callback, so that callback always
        // compares against the id bound here.
        holder.itemId = mItems.get(postion).getItemId();
    }

    class ViewHolder {
        ImageView iv;
        TextView tv;
        TextView tv_status;
        String itemId;
        /**
         * The last downloaded bitmap for this cell, recycled when a newer download replaces it.
         */
        Bitmap iv_bitmap;
    }

    class MyThread extends Thread {
        /**
         * Each instance downloads once on a new thread, with no pooling and no cancellation when
         * the cell is reused.
         */
        public MyThread(final String imageUrl, final String itemId, final ViewHolder holder) {
            super(new Runnable() {

                private Bitmap downloadBitMap(String url)
                {
                    Bitmap bm = null;
                    URL myFileUrl = null;
                    try {
                        myFileUrl = new URL(url);
                    } catch (MalformedURLException e) {
                        logShow("downloadBitMap MalformedURLException:" + e.getMessage());
                    }
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) myFileUrl.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Decode at a quarter of the original size
                        opts.inSampleSize = 4;
                        // With inSampleSize 4 an 800×800 cover decodes to 200×200, a sixteenth of
                        // the pixels; decodeStream returns null if the bytes are not an image.
                        bm = BitmapFactory.decodeStream(is, null, opts);
                        is.close();
                    } catch (IOException e) {
                        logShow("downloadBitMap IOException:" + e.getMessage());
                    } catch (Exception e) {
                        logShow("downloadBitMap Exception:" + e.getMessage());
                    } finally {
                        // Closes the stream and the connection on every path.
                        if (conn != null)
                            conn.disconnect();
                    }
                    return bm;
                }

                public void run() {
                    // The download blocks this worker thread; posting to the ImageView moves the
                    // view update onto the UI thread.
                    final Bitmap bitmap = downloadBitMap(imageUrl);
                    holder.iv.post(new Runnable() {

                        @Override
                        public void run() {

                            // A view rebound to another item meanwhile keeps that item's image.
                            if (!itemId.equals(holder.itemId))
                                return;
                            if (null != holder.iv_bitmap)
                                holder.iv_bitmap.recycle();
                            // The holder keeps this bitmap so the next download for the cell can
                            // recycle it.
                            holder.iv_bitmap = bitmap;
                            holder.iv.setImageBitmap(bitmap);
                        }
                    });

                }
            });

        }

    }


    private void logShow(String str) {
        // Every message is logged at error level under the class name tag.
        Log.e(TAG, str);
    }
}
