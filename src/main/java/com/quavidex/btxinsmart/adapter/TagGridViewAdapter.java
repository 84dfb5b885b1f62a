/*
 * Shows tag strings in a grid where the cell at one stored index is marked selected. It holds a
 * private copy of the tag list, filled in the constructor. setSelectedPosition stores the index
 * that getView compares against each position. Changing the selection does not redraw, so
 * notifyDataSetChanged has to follow it for the cells to update.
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

import java.util.ArrayList;
import java.util.List;

/**
 * @package：com.quavidex.btxinsmart.adapter
 */

@SuppressLint("ResourceAsColor")
public class TagGridViewAdapter extends BaseAdapter {

    private static final String TAG = "TagGridViewAdapter";
    LayoutInflater inflater = null;
    private Context mContext;
    private List<String> mTagList = new ArrayList<String>();
    /**
     * Starts at 0, so the first tag is selected until setSelectedPosition changes it. A value
     * outside 0 to count minus 1 selects no cell.
     */
    private int mSelectedPosition = 0;

    public TagGridViewAdapter(Context context, ArrayList<String> tagList) {
        this.mContext = context;
        mTagList.clear();
        mTagList.addAll(tagList);
        log("tag sizeof  :" + mTagList.size());
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        return mTagList == null ? 0 : mTagList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns no object, so tags are only read by position inside getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        log("getView  position:" + position + "   mSelectedPosition:" + mSelectedPosition);

        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gview_tag, null);
            mHolder = new ViewHolder();
            mHolder.tvTag = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        String tag = mTagList.get(position);
        mHolder.tvTag.setText(tag);

        // Both branches run on every bind, because a recycled cell may still hold the selected
        // state of its previous position.
        if (mSelectedPosition == position) {
            mHolder.tvTag.setSelected(true);
        } else {
            mHolder.tvTag.setSelected(false);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvTag;
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

}
