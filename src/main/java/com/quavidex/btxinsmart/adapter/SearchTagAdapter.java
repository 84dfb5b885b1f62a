/*
 * Shows search tag strings, one text cell each, from a private copy of the caller's list. The
 * constructor and SearchTagRefresh both clear and refill that copy and log its new size, and
 * getView reads the string at each position into a recycled cell. A refresh does not redraw by
 * itself, so notifyDataSetChanged has to follow it.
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
public class SearchTagAdapter extends BaseAdapter {

    private static final String TAG = "SearchTagAdapter";
    LayoutInflater inflater = null;
    private Context mContext;
    private List<String> mTagList = new ArrayList<String>();

    public SearchTagAdapter(Context context, ArrayList<String> tagList) {
        this.mContext = context;
        mTagList.clear();
        mTagList.addAll(tagList);
        log("tag sizeof  :" + mTagList.size());
    }

    /**
     * Clearing and refilling keeps mTagList as the same list object, and an empty input leaves
     * zero tags.
     */
    public void SearchTagRefresh(ArrayList<String> tagList) {
        mTagList.clear();
        mTagList.addAll(tagList);
        log("tag sizeof  :" + mTagList.size());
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
     * Returns no object, so the tag text is only read inside getView by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @SuppressLint({ "InflateParams", "ResourceAsColor" })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        log("getView  position:" + position);

        ViewHolder mHolder;
        // A new cell is inflated and given its holder as a tag only when nothing is offered for
        // reuse.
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
