/*
 * Shows a paged list of cloud tracks found for a search tag, lets the user pull up at the end of
 * the list to load the next page, and plays a tapped track through the shared play-service binder.
 * refresh or onCreateView calls loadData, which asks TrackSearch for page 1. Results come back as
 * messages on mHandler, which appends them to mTracksList, passes the new page to the adapter,
 * rebuilds mMusicList and ends the pull indicator. The click listener indexes mMusicList, so that
 * list must stay in step with mTracksList.
 */
package com.quavidex.btxinsmart.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.adapter.CloudTracksSearchAdapter;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.bean.TrackEntity;
import com.quavidex.btxinsmart.cloudhttp.TrackSearch;
import com.quavidex.btxinsmart.service.PlayService;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

public class CloudTrackSearchFragment extends Fragment {
	private static final String TAG = CloudTrackSearchFragment.class
			.getSimpleName();
	private PullToRefreshListView mListViewTracks;
	private PlayService.IBinDer mBinder;
	private CloudTracksSearchAdapter mTracksAdapter;
	/**
	 * Holds every page received since the last loadData clear, in arrival order, and is the source
	 * that getMusicData converts.
	 */
	private ArrayList<TrackEntity> mTracksList = new ArrayList<TrackEntity>();
	private View mLoading;
	private View mLoadingHint;

	private View view;

	private int mIndex = 0;
	private PlaylistReceiver receiver;
	/**
	 * Both values are copied from the "pager" and "count" keys of the last success message and
	 * feed the page bound in onRefresh.
	 */
	private int mCurTrackPager;
	private int mTrackNumTotal;
	private ArrayList<TrackEntity> mTracksSongList = new ArrayList<TrackEntity>();
	/**
	 * Rebuilt from mTracksList after each successful page, so its indexes match the adapter rows
	 * that the click listener resolves.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private ProgressDialog mProgressDialog;
	private boolean isMore = false;
	private String mTagName;
	private static final int PAGER_NUM = 20;
	private static final int MSG_CLOSE_DIALOG = 10000;
	private static final int REFRESH_COMPLETED = 100;
	/**
	 * After 30 seconds MSG_CLOSE_DIALOG force-dismisses a dialog opened by showDialog, even if no
	 * data has arrived.
	 */
	private static final int TIME_DELAY = 30 * 1000;
	private static final int TIME_LOAD_DATA_DELAY = 1000;
	private Activity activity;
	/**
	 * The tag is always stored, but a request is sent only once onCreateView has created the
	 * adapter. Before that, onCreateView's own loadData picks up the stored tag. The request is
	 * asynchronous, so cleanList empties the adapter before the new results reach mHandler.
	 */
	public void refresh(String tag) {
		log("refresh tag  :" + tag);
		this.mTagName = tag;
		if (mTracksAdapter != null) {
			loadData();
			mTracksAdapter.cleanList();
		}

	}
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		log("onAttach ... ");
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log("onCreateView ... mTagName:" + mTagName);
		
		View layout = null;
		layout = inflater.inflate(R.layout.fragment_cloud_search, container, false);
		mListViewTracks = (PullToRefreshListView) layout
				.findViewById(R.id.listview_album);
		mLoading = layout.findViewById(R.id.progressbar_loading);
		mLoadingHint = layout.findViewById(R.id.tv_loadinghint);
		view = layout.findViewById(R.id.layout_album);
		// The binder may be null here; the click listener checks it before use.
		mBinder = CSmartApplication.getInstance().getmBinder();
		initUI(layout);
		loadData();

		return layout;
	}
	
	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initUI(View layout) {
		
		mTracksAdapter = new CloudTracksSearchAdapter(activity, mHandler);
		mListViewTracks.setAdapter(mTracksAdapter);
		mListViewTracks.setClickable(true);
		mListViewTracks.setOnItemClickListener(mItemClickListener);
		mListViewTracks.setOnScrollListener( new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll resets the adapter; fling and idle states are
				// ignored.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) { 
					mTracksAdapter.reset();
					}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		// Only pulling past the end fires onRefresh, so a pull works as "load next page" rather
		// than as a reload.
		mListViewTracks.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListViewTracks
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				log("onRefresh = mCurAlbumPager:" + mCurTrackPager);
				int index = mCurTrackPager + 1;
				log("onRefresh = mCurAlbumPager:" + mCurTrackPager +  "  index:"+ index);
				// With PAGER_NUM 20 and count 45, pager 2 gives index 3: 60 <= 65, so page 3 is
				// requested. Pager 3 gives index 4: 80 > 65, so the pull just ends.
				if (index * PAGER_NUM <= mTrackNumTotal + PAGER_NUM) {
					getMoreData(index);

				} else {
					// The pull indicator is closed through a delayed message rather than called
					// directly from inside the listener.
					mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				}
			}
		});
		
		
		setLoadingShown(false);
	}

	private void getMoreData(int index) {
		// Without a tag there is nothing to search, so no request is sent and the pull just ends.
		if (mTagName == null  || mTagName.isEmpty()) {
			mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
			return;
		}
		// A new TrackSearch is made per request. Its outcome reaches mHandler as MSG_TRACK_SUCC or
		// MSG_TRACK_FAIL.
		TrackSearch trackSearch = new TrackSearch(activity, mHandler);
		try {
			trackSearch.getTrackSearch(mTagName, index, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadData() {
		// An empty or null tag returns before the loading views appear, so the list stays visible.
		if (mTagName == null  || mTagName.isEmpty())
			return;
		setLoadingShown(true);
		// Clearing first makes page 1 replace earlier results instead of adding to them.
		mTracksList.clear();
		TrackSearch trackSearch = new TrackSearch(activity, mHandler);
		try {
			log("tracks loadDate");
			trackSearch.getTrackSearch(mTagName, 1,
					PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getSongListenFileBySongId(int songId) {
		
	}

	private void getMusicData() {
		
		log("getMusicData mTracksSongList size:" + mTracksSongList.size());
		mMusicList.clear();
		for (int i = 0; i < mTracksList.size(); i++) {
		
			TrackEntity info = mTracksList.get(i);
			String url = info.getPlay_url_64();
			String title = info.getTitle();
			String artist = info.getNickname();
			// Long.parseLong throws NumberFormatException if the album id is not numeric, which
			// aborts the whole rebuild.
			long albumId = Long.parseLong(info.getAlbum_id());
			// The duration is scaled by 1000, so 215 becomes 215000.
			int duration = (int) (info.getDuration() * 1000);
			String unKnown = "";
			info.getCover_url_large();
			// Each entry gets -1 as its id and an empty string as its last field.
			mMusicList.add(new MusicInfo(-1, albumId, title, url, duration,
					null, artist, unKnown));
		}
	}

	/**
	 * The music list is rebuilt before the adapter is notified, so rows and playable entries match
	 * when the list redraws.
	 */
	private void updateUI() {
		setLoadingShown(false);
		getMusicData();
		mTracksAdapter.notifyDataSetChanged();
	}

	private void showDialog() {
		mProgressDialog = ProgressDialog.show(activity, "", getResources()
				.getString(R.string.cloud_data_loading), true);
		// The close message is queued at the moment the dialog is shown.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes a later timeout dismissal do nothing.
			mProgressDialog = null;
		}
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			showLoadDataToast();
			if (mBinder == null) {
				log("mBinder is null");
			} else {
				CSmartApplication.getInstance().setCloudMusic(false);
				// The row id, not the position, selects the entry in mMusicList.
				int sel = (int) id;
				MusicInfo info = mMusicList.get(sel);
				// The current URL is read before the list is replaced, so it reflects the track
				// that was playing.
				String oldUrl = mBinder.getMusicUrl();
				mBinder.setMusicList(mMusicList);
				String newUrl = info.getUrl();
				// If the player is prepared, tapping the same URL toggles pause or start and a
				// different URL plays the new track. If it is not prepared, the tapped track is
				// always played.
				if (mBinder.isPrepare()) { 
					mBinder.setMusicIndex(sel);
					if (newUrl.equals(oldUrl)) {
						if (mBinder.isPlaying()) {
							mBinder.pause();
						} else {
							mBinder.start();
						}
					} else {
						mBinder.playMusic(sel);
					}
				} else { 
					mBinder.playMusic(sel);
				}
			}
		}
	};

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			switch (msg.what) {
			case TrackSearch.MSG_TRACK_SUCC: // category track request succeeded
				log("MSG_GET_CATEGORY_TRACK_SUCC");
				
				mCurTrackPager = bundle.getInt("pager");
				mTrackNumTotal = bundle.getInt("count");
				
				ArrayList<TrackEntity> trackList = (ArrayList<TrackEntity>) bundle
						.getSerializable("track");

				// The full list gets the page appended, while the adapter receives only this page.
				mTracksList.addAll(trackList);
				mTracksAdapter.refresh(trackList);

				if (mTracksList != null) {
					log("mHandler..mCurTrackPager:" + mCurTrackPager
							+ " mTrackNumTotal:" + mTrackNumTotal);
					log("mHandler mTracksList sizeof:" + mTracksList.size());
				}
				updateUI();
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);

				break;
			// On failure the loading views are hidden, a toast is shown and the pull ends, while
			// pages already loaded stay listed.
			case TrackSearch.MSG_TRACK_FAIL: // category track request failed
				log("MSG_GET_CATEGORY_TRACK_FAIL");
				setLoadingShown(false);
				showNetworkErrorToast();
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				break;
			case MSG_CLOSE_DIALOG:
				log("MSG_CLOSE_DIALOG");
				dismissDialog();
				break;
			case 10001:
				mTracksAdapter.notifyDataSetChanged();
				break;
			case REFRESH_COMPLETED:
				mListViewTracks.onRefreshComplete();
				break;
			}
			// Every message, handled or not, is passed to the base Handler.
			super.handleMessage(msg);
		};
	};

	/**
	 * The list and the two loading views are always shown in opposite states.
	 */
	public void setLoadingShown(boolean shown) {
		if (shown) {
			mListViewTracks.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			mLoadingHint.setVisibility(View.VISIBLE);
		} else {
			mListViewTracks.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			mLoadingHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Changes the alpha of the whole activity window: 1.0 is opaque and lower values fade it.
	 */
	public void backgroundAlpha(float bgAlpha) {

		WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	private void showNetworkErrorToast() {
		Toast.makeText(
				activity,
				activity.getResources().getString(
						R.string.network_error), Toast.LENGTH_LONG).show();
	}

	private void showLoadDataToast() {
		Toast.makeText(
				activity,
				activity.getResources().getString(
						R.string.cloud_data_loading), Toast.LENGTH_LONG)
				.show();
	}

	private void log(String info) {
		// Every message is written at error level with "rao" in front of it.
		Log.e(TAG, "rao" + info);
	}
	
	

}
