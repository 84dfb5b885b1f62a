/*
 * Feeds a ListView with cloud track search results: callers append pages of TrackEntity with
 * refresh or empty the list with cleanList, and getView binds each row's 1-based number, title and
 * album title. Neither refresh nor cleanList notifies observers, so the caller must call
 * notifyDataSetChanged afterwards for the list to redraw. The constructor needs an Activity
 * context, because it casts it to read the screen width (and backgroundAlpha casts it again), and
 * it opens a writable database through the DatabaseHelper singleton. The column helpers centre a
 * chosen tab in a horizontal strip and mark only that tab as selected.
 */
package com.quavidex.btxinsmart.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.bean.TrackEntity;
import com.quavidex.btxinsmart.db.DatabaseHelper;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudTracksSearchAdapter extends BaseAdapter {
    private static final String TAG = CloudTracksSearchAdapter.class.getSimpleName();

    LinearLayout mRadioGroup_content, ll_more_columns;
    RelativeLayout rl_column;
    public ImageView shade_left, shade_right;

    private boolean isAudioSelect = false;
    private ArrayList<TrackEntity> mTrackList = new ArrayList<TrackEntity>();

    private Context mContext;
    private Handler mHandler;
    private ListView mListView;

    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
    /**
     * Maps a position to an open flag; only reset writes to it here, and only for keys already
     * present.
     */
    private HashMap<Integer, Boolean> isOpen = new HashMap<Integer, Boolean>();

    private int columnSelectIndex = 0;
    private int mScreenWidth = 0;
    private int mItemWidth = 0;
    private SQLiteDatabase mDB;
    private View layView;
    LayoutInflater inflater = null;

    public CloudTracksSearchAdapter(Context context, Handler hander) {
        mContext = context;
        mHandler = hander;
        log("mTrackList sizeof  :" + mTrackList.size());
        mScreenWidth = getWindowsWidth((Activity) context);
        // Each column item gets a third of the screen, e.g. 1080 px wide gives 360 px.
        mItemWidth = mScreenWidth / 3;

        DatabaseHelper mySql = DatabaseHelper.getInstance(mContext);
        mDB = mySql.getWritableDatabase();
    }

    /**
     * Appends rather than replaces, so a new search needs cleanList first or the old rows stay in
     * front of the new ones.
     */
    public void refresh(List<TrackEntity> list) {
        log("refresh sizeof  :" + list.size());
        if (null != mTrackList) {
            mTrackList.addAll(list);
        }
    }

    public void cleanList() {
        log("cleanList ...");
        mTrackList.clear();
    }

    public void reset() {
        log("reset ...");
        // Putting false on a key that already exists is not a structural change, so iterating the
        // entry set while calling put throws no ConcurrentModificationException.
        Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isOpen.put(key, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTrackList == null ? 0 : mTrackList.size();
    }

    @Override
    public Object getItem(int postion) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {

        if (convertview == null) {
            // Inflated without a parent, so the row's root layout params are not applied; the
            // holder goes into the view's tag so recycled rows skip the findViewById lookups.
            convertview = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_search_track, null);
            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) convertview.findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertview.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertview.findViewById(R.id.tv_author);

            convertview.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertview.getTag();
        }
        mHolder = (ViewHolder) convertview.getTag();
        TrackEntity track = mTrackList.get(position);
        // The number is the position plus one, so the first row (position 0) shows "1".
        mHolder.tvNumber.setText("" + (position + 1));
        mHolder.tvTitle.setText(track.getTitle());
        mHolder.tvAuthor.setText(track.getAlbum_title());
        return convertview;
    }

    private void updateTrackUI() {
    }

    static class ViewHolder {
        TextView tvNumber;
        TextView tvTitle;
        TextView tvAuthor;
    }

    /**
     * Shared by every getView call and left pointing at the last row bound, so it is only
     * meaningful inside getView.
     */
    private ViewHolder mHolder = null;

    /**
     * 设置添加屏幕透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole Activity window, e.g. 0.5f dims it to half and 1.0f
        // restores it fully opaque.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    private void getMusicData(int position) {
        log("getMusicData mTracksList");
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        // mRadioGroup_content and mColumnHorizontalScrollView must both be set before this runs.
        columnSelectIndex = tab_postion;

        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Centres the tab on screen: with left 720, width 240 and a 1080 px screen, scrollX =
            // 720 + 120 - 540 = 300.
            int scrollX = left + width / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }

        // Only the child at tab_postion ends up selected; every other child is cleared.
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    /**
     * 获取屏幕宽度
     */
    private int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width of the default display in pixels for the current orientation.
        return dm.widthPixels;
    }

    private ColumnHorizontalScrollView mColumnHorizontalScrollView;

    private void log(String str) {
        // Every message is logged at error level under the class name tag.
        Log.e(TAG, str);
    }
}
