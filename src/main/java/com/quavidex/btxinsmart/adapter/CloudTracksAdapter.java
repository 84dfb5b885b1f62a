package com.quavidex.btxinsmart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.CloudTrackEntity;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.service.PlayService;
import com.quavidex.btxinsmart.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The tracks of one album (XmlyTrackActivity). Rows are numbered from 1 and show the title and
 * the announcer; the row whose address the player has loaded is pink. The arrow of a row opens a
 * detail line under it (duration and announcer); reset() closes every open row.
 * <p>
 * The rows follow the play list given to setTrackDate, which the screen rebuilds from its tracks
 * and hands over just before notifyDataSetChanged, so the row count only changes together with a
 * notification. The track list given to the constructor is the screen's own list; getItem returns
 * its entries while they line up with the rows. getItemId is the position, which the screen uses
 * as the index into its play list.
 */
public class CloudTracksAdapter extends BaseAdapter {
    private static final String TAG = CloudTracksAdapter.class.getSimpleName();
    /** What the screen's handler takes as "refresh the list". */
    private static final int MSG_REFRESH_LIST = 10001;

    private final Context mContext;
    private final ArrayList<CloudTrackEntity> mTrackList;
    private final Handler mHandler;
    private final ListView mListView;

    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
    private PlayService.IBinDer mBinder;
    private int mAlbumId;
    private final Map<Integer, Boolean> isOpen = new HashMap<Integer, Boolean>();

    /** layoutTrack is taken for XmlyTrackActivity's call and not used. */
    public CloudTracksAdapter(Context context, ArrayList<CloudTrackEntity> trackList,
                              View layoutTrack, Handler handler, ListView listView) {
        mContext = context;
        mTrackList = trackList;
        mHandler = handler;
        mListView = listView;
    }

    public void setmBinder(PlayService.IBinDer binder) {
        mBinder = binder;
    }

    public void setAlbumId(int albumId) {
        mAlbumId = albumId;
    }

    /** The play list the rows show, in row order; null shows no rows. */
    public void setTrackDate(ArrayList<MusicInfo> musicList) {
        mMusicList = musicList != null ? musicList : new ArrayList<MusicInfo>();
    }

    /** Closes every open row. */
    public void reset() {
        if (isOpen.isEmpty()) {
            return;
        }
        isOpen.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMusicList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mTrackList != null && position >= 0 && position < mTrackList.size()) {
            return mTrackList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_track, parent, false);
            holder = new ViewHolder();
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
            holder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);
            holder.layDetail = (LinearLayout) convertView.findViewById(R.id.layout_detail);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.tvDetailAuthor = (TextView) convertView.findViewById(R.id.tv_detail_author);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MusicInfo info = mMusicList.get(position);
        holder.tvNumber.setText(String.valueOf(position + 1));
        holder.tvTitle.setText(info.getTitle());
        holder.tvAuthor.setText(info.getArtist());

        int color = mContext.getResources().getColor(
                isPlaying(info) ? R.color.color_pink : R.color.text_deep_black);
        holder.tvNumber.setTextColor(color);
        holder.tvTitle.setTextColor(color);

        boolean open = Boolean.TRUE.equals(isOpen.get(position));
        holder.layDetail.setVisibility(open ? View.VISIBLE : View.GONE);
        holder.imgMore.setSelected(open);
        if (open) {
            holder.tvDuration.setText(TimeUtils.formatTime(info.getDuration()));
            holder.tvDetailAuthor.setText(info.getArtist());
        }
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(position);
            }
        });
        return convertView;
    }

    /** Opens a closed row (closing any other) or closes an open one. */
    private void toggle(int position) {
        boolean open = Boolean.TRUE.equals(isOpen.get(position));
        isOpen.clear();
        if (!open) {
            isOpen.put(position, true);
        }
        log("toggle album " + mAlbumId + " row " + position + " open:" + !open);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
        } else {
            notifyDataSetChanged();
        }
        if (!open && mListView != null) {
            mListView.smoothScrollToPosition(position + mListView.getHeaderViewsCount());
        }
    }

    /** True for the row whose address the player has loaded. */
    private boolean isPlaying(MusicInfo info) {
        if (mBinder == null || info.getUrl() == null) {
            return false;
        }
        return info.getUrl().equals(mBinder.getMusicUrl());
    }

    static class ViewHolder {
        TextView tvNumber;
        TextView tvTitle;
        TextView tvAuthor;
        ImageView imgMore;
        LinearLayout layDetail;
        TextView tvDuration;
        TextView tvDetailAuthor;
    }

    private void log(String str) {
        Log.d(TAG, str);
    }
}
