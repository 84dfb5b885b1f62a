/*
 * Backs the playlist view with its own copy of MusicInfo entries and draws each row's title and
 * artist. When a PlayService binder is set, the row whose position equals the binder's current
 * music index is drawn in pink with its playing icon, and every other row uses the normal colors.
 * Neither setData nor setmBinder redraws the list, so a notifyDataSetChanged call has to follow
 * them.
 */
package com.quavidex.btxinsmart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.service.PlayService;

import java.util.ArrayList;

/** 
 *@package：com.quavidex.btxinsmart.adapter
 */

public class PlaylistAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Never null, because setData clears and refills this list instead of replacing it, so later
     * edits to the caller's list don't show here.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
	private PlayService.IBinDer mBinder;
    
    public PlaylistAdapter(Context mContext) {
    	this.mContext = mContext;
    }

	public void setData(ArrayList<MusicInfo> musicList){
		this.musicList.clear();
		this.musicList.addAll(musicList);
	}

	public void setmBinder(PlayService.IBinDer mBinder){
		this.mBinder = mBinder;
	}
	
	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public MusicInfo getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the row position.
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A row is inflated, and its holder stored as the tag, only when there is no view to
        // reuse; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.item_playlist, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        }else {
        	mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.tvTitle.setText(musicList.get(position).getTitle());
        mHolder.tvArtist.setText(musicList.get(position).getArtist());
        
        // Both branches set every color and the icon visibility, because a reused row may still
        // carry the highlight of the row it showed before. For example, with music index 3 only
        // position 3 gets pink text and a visible icon.
        if (mBinder != null && mBinder.getMusicIndex() == position) {
			mHolder.ivPlaying.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_pink));
			mHolder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_pink));
			mHolder.tvLine.setTextColor(mContext.getResources().getColor(R.color.color_pink));
		}else{
			mHolder.ivPlaying.setVisibility(View.GONE);
			mHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
			mHolder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
			mHolder.tvLine.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
		}
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_artist)
        TextView tvArtist;
        @Bind(R.id.tv_line)
		TextView tvLine;
        @Bind(R.id.iv_playing)
        ImageView ivPlaying;

        /**
         * Fills the four annotated fields from the row view through the binder above.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
