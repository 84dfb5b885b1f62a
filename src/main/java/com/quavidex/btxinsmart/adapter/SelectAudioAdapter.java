/*
 * Lists audio tracks for selection in SelectMusicActivity, each row showing an add icon, the track
 * name and the artist. The adapter keeps the list object it was given rather than a copy, so
 * changes the activity makes to that list appear on the next redraw. Rows are inflated with the
 * activity's layout inflater and recycled through a holder stored as the view tag.
 */
package com.quavidex.btxinsmart.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.SelectMusicActivity;
import com.quavidex.btxinsmart.btaudio.bean.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectAudioAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list.
     */
    private List<MusicInfo> musicInfo = new ArrayList<MusicInfo>();
    private SelectMusicActivity selectAudioActivity;

    public SelectAudioAdapter(SelectMusicActivity selectAudioActivity, List<MusicInfo> musicInfo) {
        this.selectAudioActivity = selectAudioActivity;
        this.musicInfo = musicInfo;
    }

    @Override
    public int getCount() {
        return musicInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        View mlayout;
        // Only a missing convertView inflates a layout and looks up the three views; otherwise the
        // holder is taken from the reused view's tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            mlayout = selectAudioActivity.getLayoutInflater().inflate(R.layout.item_listview, null);
            viewHolder.imgAddSelectMusic = (ImageView) mlayout.findViewById(R.id.img_add_music);
            viewHolder.tvName = (TextView) mlayout.findViewById(R.id.tv_name);
            viewHolder.tvArtist = (TextView) mlayout.findViewById(R.id.tv_artist);
			mlayout.setTag(viewHolder);  
			}else{
				mlayout=convertView;
	        	viewHolder= (ViewHolder) mlayout.getTag();  
			}
		// The icon is set on every call, so a reused row always shows the add image.
		viewHolder.imgAddSelectMusic.setImageResource(R.drawable.ic_add_select_audio);
		final MusicInfo locmusicInfo = musicInfo.get(position);
		viewHolder.tvName.setText(locmusicInfo.getName());
		viewHolder.tvArtist.setText(locmusicInfo.getArtist());
        return mlayout;
    }

    class ViewHolder {
        ImageView imgAddSelectMusic;
        TextView tvName;
        TextView tvArtist;
    }
}
