package com.quavidex.btxinsmart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.service.PlayService;

import java.util.ArrayList;

/**
 * The local music list. The row of the track the player has loaded is marked (pink, with the
 * playing icon); with no track loaded, the row the user last selected is.
 */
public class MusicAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MusicInfo> musicList = new ArrayList<>();
    private PlayService.IBinDer mBinder;

    public MusicAdapter(Context context) {
        mContext = context;
    }

    public void setmBinder(PlayService.IBinDer binder) {
        mBinder = binder;
    }

    /** Copies the entries; the caller refreshes with notifyDataSetChanged. */
    public void setData(ArrayList<MusicInfo> list) {
        musicList.clear();
        if (list != null) {
            musicList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public MusicInfo getItem(int position) {
        return musicList.get(position);
    }

    /** The position: LocalFragment indexes its own list with the row id. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_music, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MusicInfo info = musicList.get(position);
        holder.tvTitle.setText(info.getTitle());
        holder.tvArtist.setText(info.getArtist());
        if (isMarked(info)) {
            holder.ivPlaying.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_pink));
            holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_pink));
        } else {
            holder.ivPlaying.setVisibility(View.INVISIBLE);
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
            holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
        }
        return convertView;
    }

    private boolean isMarked(MusicInfo info) {
        String playing = mBinder == null ? null : mBinder.getMusicUrl();
        if (playing == null) {
            return info.isSelect();
        }
        return playing.equals(info.getUrl());
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvArtist;
        ImageView ivPlaying;

        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvArtist = (TextView) view.findViewById(R.id.tv_artist);
            ivPlaying = (ImageView) view.findViewById(R.id.iv_playing);
        }
    }
}
