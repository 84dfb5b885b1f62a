package com.quavidex.btxinsmart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over items of type T: each row is inflated from getContentViewId, its views are
 * held by the holder getHolder makes, and bindEvent fills them for a position.
 */
public abstract class AbstractTAdapter<T, H extends BaseHolder> extends BaseAdapter {
    protected Context mContext;
    private ArrayList<T> mData = new ArrayList<>();

    public AbstractTAdapter(Context context) {
        mContext = context;
    }

    protected abstract H getHolder(View v);

    protected abstract int getContentViewId();

    protected abstract void bindEvent(H holder, int position);

    /**
     * Shows a copy of list, so a caller that goes on changing its list does not change the rows.
     */
    public void setData(ArrayList<T> list) {
        mData = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public ArrayList<T> getData() {
        return mData;
    }

    public void delAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getContentViewId(), parent, false);
            holder = getHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        bindEvent(holder, position);
        return convertView;
    }
}
