/*
 * Shows the user's custom music entries as swipeable rows, each wrapped in a SlideView, and lets a
 * row be deleted from its right-hand panel. getView attaches each row's SlideView to its MusicInfo
 * and registers this adapter as the slide listener. onSlide shrinks the previously opened row when
 * another row slides. A click on the right panel asks for confirmation, then removes the entry at
 * the position the list reports, saves the list through SharePreferecnceUtil and redraws.
 */
package com.quavidex.btxinsmart.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.btaudio.bean.MusicInfo;
import com.quavidex.btxinsmart.fragment.RedioMusicSystemFragment;
import com.quavidex.btxinsmart.slideview.ListViewCompat;
import com.quavidex.btxinsmart.slideview.SlideView;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtil;

import java.util.ArrayList;

/**
 * @package：com.quavidex.btxinsmart.adapter
 */

@SuppressLint("ViewHolder")
public class SystemMusicAdapter extends BaseAdapter implements View.OnClickListener, SlideView.OnSlideListener{
	/**
	 * Held by reference, so removals made in the delete dialog act on the same list object the
	 * fragment passed in.
	 */
	private ArrayList<MusicInfo> customMusicList;
	private FragmentActivity context;
	private RedioMusicSystemFragment fragment;
	/**
	 * The last row reported as opened; it starts as the value the fragment passes in.
	 */
	private  SlideView mLastSlideViewWithStatusOn;
	private ListViewCompat lv;

	public SystemMusicAdapter(RedioMusicSystemFragment redioMusicSystemFragment, ListViewCompat mSystemMusicListView, ArrayList<MusicInfo> customMusicList, SlideView mLastSlideViewWithStatusOn) {
		this.fragment = redioMusicSystemFragment;
		lv = mSystemMusicListView;
		this.context = fragment.getActivity();
		this.customMusicList=customMusicList;
		this.mLastSlideViewWithStatusOn=mLastSlideViewWithStatusOn;
	}
	
	@Override
	public int getCount() {
		return customMusicList.size();
	}

	@Override
	public Object getItem(int position) {
		return customMusicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) { 

		
		// Recycled rows are SlideViews created here, so the cast holds. A new row wraps the
		// inflated layout in a SlideView and stores its holder as the tag.
		SlideView slideView = (SlideView) convertView;
		ViewHolder hord=null;
		if(slideView==null){
		View mlayout = context.getLayoutInflater().inflate(R.layout.item_listview_system_music, null);
		slideView = new SlideView(context);
		slideView.setContentView(mlayout);
		hord = new ViewHolder(slideView);
		slideView.setTag(hord);
		}else{
			hord = (ViewHolder) slideView.getTag();
		}
		MusicInfo item = customMusicList.get(position);
		// reset is called on every bind so that a reused SlideView doesn't keep state from the
		// entry it showed before.
		item.slideView = slideView;
		item.slideView.reset();  
		item.slideView.setOnSlideListener(this);   

		hord.tvMusicName.setText(item.getName());
		// Visibility follows the entry's type: 1 shows only tvOpenDevice, 2 only tvCloseDevice, 3
		// both, and any other value hides both.
		hord.tvOpenDevice.setVisibility(item.getWhichType() == 1 || item.getWhichType() == 3 ? View.VISIBLE : View.GONE);
		hord.tvCloseDevice.setVisibility(item.getWhichType() == 2 || item.getWhichType() == 3 ? View.VISIBLE : View.GONE);

		hord.rightHolder.setOnClickListener(this);

		return slideView;
	}	

	@Override
	public void onSlide(View view, int status) {
		// A slide on any other row shrinks the remembered one. Only SLIDE_STATUS_ON replaces the
		// reference, so a row that closes leaves it unchanged.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view)
			mLastSlideViewWithStatusOn.shrink();
		// status 2: slide view opened
		if(status==SlideView.SLIDE_STATUS_ON)
			mLastSlideViewWithStatusOn=(SlideView) view;
	}

	class ViewHolder{
		public TextView tvMusicName;
		public ViewGroup rightHolder;
		public TextView tvOpenDevice;
		public TextView tvCloseDevice;
		private TextView tvOpenMusic;
		public ViewGroup leftHolder;

		/**
		 * leftHolder is hidden and tvOpenMusic made visible once, when the row is created, not on
		 * each bind.
		 */
		ViewHolder(View view){
			tvMusicName = (TextView) view.findViewById(R.id.tv_open_device_music);
			tvOpenDevice = (TextView) view.findViewById(R.id.tv_open_device);
			tvCloseDevice = (TextView) view.findViewById(R.id.tv_openclose_device);
			tvOpenMusic = (TextView) view.findViewById(R.id.tv_open_device);
			tvOpenMusic.setVisibility(View.VISIBLE);
			leftHolder = (ViewGroup) view.findViewById(R.id.left_holder);
			leftHolder.setVisibility(View.GONE);
			rightHolder=(ViewGroup) view.findViewById(R.id.right_holder);
		}


	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.right_holder:
			Right();
			break;
		default:
			break;
		}

	}

	private void Right() {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle(fragment.getString(R.string.dialog_ts)).setIcon(R.drawable.logo)
		.setMessage(fragment.getString(R.string.dialog_sure))
		.setNegativeButton(fragment.getString(R.string.dialog_cancle), null);
		builder.setPositiveButton(fragment.getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The position the list reports counts header rows, so the header count is
				// subtracted to get the index into customMusicList. For example, position 4 with
				// one header removes entry 3. The shortened list is saved before
				// notifyDataSetChanged redraws it.
				int position = lv.getPosition()-lv.getHeaderViewsCount();
				customMusicList.remove(position);
				SharePreferecnceUtil.setMusicJsonData(context, customMusicList);
				notifyDataSetChanged();
			}
		});
		builder.show();
	}

}
