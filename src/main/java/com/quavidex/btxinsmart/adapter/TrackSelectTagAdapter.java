/*
 * Splits a track count into numbered ranges of PAGER_NUM tracks and shows one tag per range in a
 * grid, for example 1-20, 21-40 and 41-45 for 45 tracks. The constructor fixes the count.
 * setSelectedPosition picks which range tag is marked selected and given the pink border. getView
 * works out each label from its position alone, so there is no tag list to keep in sync.
 */
package com.quavidex.btxinsmart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;

/**
 * @package：com.quavidex.btxinsmart.adapter
 */

@SuppressLint("ResourceAsColor")
public class TrackSelectTagAdapter extends BaseAdapter {

    private static final String TAG = "TrackSelectTagAdapter";
    LayoutInflater inflater = null;
    private Context mContext;
    /**
     * A count of 0 gives getCount 0 and no tags.
     */
    private int mTrackNum = 0;
    private int mDefault = 0;
    /**
     * Tracks per tag. getCount and getView both depend on this same block size.
     */
    private static final int PAGER_NUM = 20;

    public TrackSelectTagAdapter(Context context, int count) {
        this.mContext = context;
        mTrackNum = count;
        log("mTrackNum sizeof  :" + mTrackNum);
    }

    public void setSelectedPosition(int position) {
        mDefault = position;
    }

    @Override
    public int getCount() {
        // One tag per started block of PAGER_NUM tracks. For example, 45 tracks gives
        // (45 + 19) / 20 = 3 tags and 40 tracks gives 2.
        return (mTrackNum + PAGER_NUM - 1) / PAGER_NUM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @SuppressLint({ "InflateParams", "ResourceAsColor" })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        log("getView  position:" + position + "  mDefault:" + mDefault);

        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gview_num_tag, null);
            mHolder = new ViewHolder();
            mHolder.tvTag = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // The range start is 1-based and the end is capped at the track count. With 45 tracks,
        // position 2 gives 41 and min(60, 45) = 45, so the label is 41-45, while position 0 gives
        // 1-20.
        String numMin = "" + (position * PAGER_NUM + 1);
        int numMax = ((position + 1) * PAGER_NUM) > mTrackNum ? mTrackNum : ((position + 1) * PAGER_NUM);
        String tag = numMin + "-" + numMax;

        mHolder.tvTag.setText(tag);

        if (mDefault == position) {
            mHolder.tvTag.setSelected(true);
        } else {
            mHolder.tvTag.setSelected(false);
        }

        // The background follows the selected state just set, so only the mDefault tag gets the
        // pink border, and reused cells go back to the plain border.
        if (mHolder.tvTag.isSelected()) {
            mHolder.tvTag.setBackgroundResource(R.drawable.tag_textview_pink_border);
        } else {
            mHolder.tvTag.setBackgroundResource(R.drawable.tag_textview_border);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvTag;
    }

    /**
     * Every message is written at error level under TAG.
     */
    private void log(String msg) {
        Log.e(TAG, msg);
    }

}
