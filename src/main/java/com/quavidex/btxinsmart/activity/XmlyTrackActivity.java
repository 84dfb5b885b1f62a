/*
 * Shows the tracks of one cloud album in a list that loads more pages when pulled up, and plays
 * them through the PlayService binder. The Intent extras supply the album id, title, cover URL and
 * track count. loadData and getMoreData ask TrackAlbums for a page, and the reply comes back to
 * mHandler. On success the entities are appended to mTracksList, and one second later updateUI
 * rebuilds mMusicList and passes it to the adapter. Row taps and the play-all bar hand mMusicList
 * to the binder to start, pause or switch tracks, while a broadcast receiver refreshes rows and
 * swaps in a newly bound binder.
 */
package com.quavidex.btxinsmart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.adapter.CloudTracksAdapter;
import com.quavidex.btxinsmart.adapter.TrackSelectTagAdapter;
import com.quavidex.btxinsmart.bean.CloudTrackEntity;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.cloudhttp.TrackAlbums;
import com.quavidex.btxinsmart.service.PlayService;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.utils.ImageOptions;
import com.gridscrollview.library.GridScrollView;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

public class XmlyTrackActivity extends BaseActivity {
	/**
	 * log() writes every message with this tag at error level.
	 */
	private static final String TAG = "CloudTrackActivity";

	private ImageView imgSelectHotKey, imgCover;
	private TextView tvTitle, tvSelectNum, tvTrackNum;
	private RelativeLayout layPlaystate;
	private LinearLayout mLayoutPlayAll;
	private ImageView imgBack, imgRight, imgPlayList, imgCollectTrack;
	private FrameLayout layRight;

	private GridScrollView mGridViewSelectTag;
	private TrackSelectTagAdapter mSelectTagAdapter;

	private PullToRefreshListView mLvTracks;
	private CloudTracksAdapter mTracksAdapter;
	private ScrollView mLayoutTrackSelect;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Raw track entities gathered from the page responses. Pages are appended, and the list is
	 * only cleared by loadData and by picking a page tag.
	 */
	private ArrayList<CloudTrackEntity> mTracksList = new ArrayList<CloudTrackEntity>();
	private SQLiteDatabase mDB;

	private String mAlbumName;
	private int mAlbumId;
	private String mAlbumUrl;
	/**
	 * Starts from the "count" extra and is overwritten by the "count" of every successful
	 * response. It limits how far pull-up paging may go.
	 */
	private int mTrackNumTotal;

	/**
	 * Zero-based index of the last page tag the user picked. It is used to highlight that tag when
	 * the picker is opened again.
	 */
	private int mPageSelect;
	/**
	 * Page number reported by the latest successful response. A pull-up requests mPageNumCur + 1.
	 */
	private int mPageNumCur;
	private int mHotKeyValue = 0;
	private int mScreenWidth = 0, mItemWidth = 0;
	private ProgressDialog mProgressDialog;
	private LinearLayout mLayoutAudio;

	private boolean isAudioSelect = false;
	private boolean isNumSelect = false;
	private Context mContext;
	/**
	 * Rebuilt from mTracksList by getMusicData in the same order, so a row position is also an
	 * index into this list.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	LinearLayout mRadioGroup_content;

	public ImageView shade_left;
	public ImageView shade_right;
	LinearLayout ll_more_columns;
	RelativeLayout rl_column;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	// 当前状态是否播放音乐
	private boolean playState;
	private AnimationDrawable animation;

	// 播放服务的Binder
	private PlayService.IBinDer mBinder;
	private CSmartReceiver mReceiver;

	/**
	 * Page size for every request except the first, which may be smaller.
	 */
	private static final int PAGER_NUM = 20;
	private final static int REFRESH_COMPLETED = 1001;
	// 设置对话框的显示时间
	private static final int TIME_DELAY = 10 * 1000;
	/**
	 * Fallback message that closes the loading dialog if no response arrives within TIME_DELAY.
	 */
	private static final int MSG_CLOSE_DIALOG = 10000;

	@Override
	protected boolean showPlayer() {
		return true;
	}
	@Override
	protected boolean showSlidingMenu() {
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// From KitKat on the status bar is made translucent; on older versions the lay_state view
		// is hidden instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			RelativeLayout rel_state = (RelativeLayout) findViewById(R.id.lay_state);
			rel_state.setVisibility(View.GONE);
		}

		// The binder may still be null here; the ACTION_BINDER_SUC broadcast sets it later.
		mBinder = CSmartApplication.getInstance().getmBinder();
		mContext = this;

		Intent intent = getIntent();
		// Missing extras give 0 for the numbers and null for the strings. A null URL skips the
		// cover load in initUI.
		mTrackNumTotal = intent.getIntExtra("count", 0);
		mAlbumId = intent.getIntExtra("track_id", 0);
		mAlbumName = intent.getStringExtra("title");
		mAlbumUrl = intent.getStringExtra("url");
		log("onCreate mAlbumId:" + mAlbumId + "   mAlbumName:" + mAlbumName);

		// mContext must already be set here, because initUI builds adapters with it and loadData
		// shows a dialog on it.
		regReceiver();
		initVariable();
		initUI();
		loadData();
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_cloud_track;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// 注销广播接收器
		unregisterReceiver(mReceiver);
		// Dropping pending messages stops a delayed close-dialog or refresh message from running
		// after destroy. Setting mContext to null makes handleMessage ignore anything that still
		// arrives.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		mContext = null;

	}

	private void initVariable() {
		options = ImageOptions.getListOptions();
		mScreenWidth = getWindowsWidth(this);

	}
	private void initUI() {

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mAlbumName);

		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

		layRight = (FrameLayout) findViewById(R.id.lay_right);
		imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setImageResource(R.drawable.ic_search_white);

		imgBack = (ImageView) findViewById(R.id.img_left);
		imgBack.setImageResource(R.drawable.icon_back);

		mLayoutPlayAll = (LinearLayout) findViewById(R.id.layout_playall);
		imgCover = (ImageView) findViewById(R.id.img_cover);
		if(mAlbumUrl!=null){
			imageLoader.displayImage(mAlbumUrl, imgCover, options);
		}
		imgCollectTrack = (ImageView) findViewById(R.id.img_collect);
		tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
		tvTrackNum.setText(getString(R.string.cloud_track_total_count,
				mTrackNumTotal));
		tvSelectNum = (TextView) findViewById(R.id.tv_select);

		mLayoutTrackSelect = (ScrollView) findViewById(R.id.layout_track_select);
		mGridViewSelectTag = (GridScrollView) findViewById(R.id.gview_tag);
		// The tag grid is sized from the total track count known at this point.
		mSelectTagAdapter = new TrackSelectTagAdapter(mContext, mTrackNumTotal);
		mGridViewSelectTag.setAdapter(mSelectTagAdapter);

		// 获取专辑下的所有声音列表
		mLvTracks = (PullToRefreshListView) findViewById(R.id.list_track);
		ListView mListView = mLvTracks.getRefreshableView();
		mTracksAdapter = new CloudTracksAdapter(mContext, mTracksList,
				findViewById(R.id.layout_track), mHandler,mListView);
		mTracksAdapter.setmBinder(mBinder);
		mTracksAdapter.setAlbumId(mAlbumId);
		mLvTracks.setAdapter(mTracksAdapter);
		mLvTracks.setClickable(true);
		mLvTracks.setOnItemClickListener(mItemClickListener);

		// 设置滑动监听,上拉加载更多
		mLvTracks.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mLvTracks
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						log("onRefresh = mCurAlbumPager:" + mPageNumCur);
						// Example with 45 tracks after page 1: index 2 gives 40 <= 65 and is
						// fetched, index 3 gives 60 <= 65 and is fetched for the last partial
						// page, index 4 gives 80 > 65 and is not fetched.
						int index = mPageNumCur + 1;
						log("onRefresh = mCurAlbumPager:" + mPageNumCur
								+ "  index:" + index);
						if (index * PAGER_NUM <= (mTrackNumTotal + PAGER_NUM)) {
							getMoreData(index);
						} else {
							// The pull indicator has to be closed even when nothing is fetched,
							// otherwise it keeps spinning.
							mHandler.sendEmptyMessageDelayed(
									REFRESH_COMPLETED, 100);
						}
						 
					}

				});

		mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// The adapter's reset() is called only when the user starts dragging the list,
					// not during a fling.
					mTracksAdapter.reset();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		mLvTracks
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		setClickListener();

	}
	private void setClickListener() {
		// 返回
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 搜索
		layRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(XmlyTrackActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});

		mLayoutPlayAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mMusicList is rebuilt only in updateUI, so it stays empty until the first page
				// has arrived and been processed; until then a tap only shows the loading toast.
				showLoadDataToast();
				if (mBinder == null) {
					log("mBinder is null");
					return;
				}
				if (mMusicList.isEmpty()) {
					return;
				}
				// Play-all always starts at the first loaded track.
				int pos = 0;
				MusicInfo musicInfo = mMusicList.get(pos);
				// 原本的音乐播放地址
				String oldMusicUrl = mBinder.getMusicUrl();
				// 设置播放列表
				mBinder.setMusicList(mMusicList);
				String newMusicUrl = musicInfo.getUrl();

				// 如果当前音乐准备好了
				if (mBinder.isPrepare()) {
					// 设置要播放的序号
					mBinder.setMusicIndex(pos);
					// 如果点击的是同一首歌曲
					if (newMusicUrl.equals(oldMusicUrl)) {
						// 正常播放
						if (mBinder.isPlaying()) {
							mBinder.pause();
						} else { // 暂停
							mBinder.start();
						}
					} else {
						// 如果点击的是不同的一首歌曲
						mBinder.playMusic(pos);
					}
				} else {
					// 没有准备好则直接播放
					mBinder.playMusic(pos);
				}


			}
		});

		// 选集
		tvSelectNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateUI();
				// updateUI runs on every tap, so the list is refreshed whether the picker opens or
				// closes.
				if (isNumSelect == false) {
					// 选择集数别底色
					mSelectTagAdapter.setSelectedPosition(mPageSelect);
					mSelectTagAdapter.notifyDataSetChanged();
					mLayoutTrackSelect.setVisibility(View.VISIBLE);
					tvSelectNum.setTextColor(getResources().getColor(
							R.color.color_pink));
					isNumSelect = true;
				} else {
					mLayoutTrackSelect.setVisibility(View.GONE);
					tvSelectNum.setTextColor(getResources().getColor(
							R.color.text_deep_black));
					isNumSelect = false;

				}
			}
		});

		// 选集数
		mGridViewSelectTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				log("mGridViewTag onItemClick  position:" + position + "  id:"
						+ id);
				// The grid id is used as a zero-based page index, while requests are one-based, so
				// id 0 fetches page 1. Clearing mTracksList first makes the picked page replace
				// the shown tracks instead of being appended.
				mPageSelect = (int) id;
				mTracksList.clear();
				getMoreData((int) id + 1);
				mLayoutTrackSelect.setVisibility(View.GONE);
				tvSelectNum.setTextColor(getResources().getColor(
						R.color.text_deep_black));
				isNumSelect = false;
			}
		});

	}
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			showLoadDataToast();
			if (mBinder == null) {
				log("mBinder is null");
				return;
			}
			// ALink playback is paused and the cloud-music flag cleared before the binder takes
			// over.
			ALinkManager.getInstance().pauseMusic();
			CSmartApplication.getInstance().setCloudMusic(false);
			// The row id indexes mMusicList directly, so the adapter rows must follow mMusicList
			// order.
			int pos = (int) id;
			MusicInfo musicInfo = mMusicList.get(pos);
			// 原本的音乐播放地址
			String oldMusicUrl = mBinder.getMusicUrl();
			// 设置播放列表
			mBinder.setMusicList(mMusicList);

			String newMusicUrl = musicInfo.getUrl();

			// 如果当前音乐准备好了
			if (mBinder.isPrepare()) {
				// 设置要播放的序号
				mBinder.setMusicIndex(pos);
				// 如果点击的是同一首歌曲
				if (newMusicUrl.equals(oldMusicUrl)) {
					// 正常播放
					if (mBinder.isPlaying()) {
						mBinder.pause();
					} else { // 暂停
						mBinder.start();
					}
				} else {
					// 如果点击的是不同的一首歌曲
					mBinder.playMusic(pos);
				}
			} else {
				// 没有准备好则直接播放
				mBinder.playMusic(pos);
			}

		}
	};
	/**
	 * Requests page 1. When the album has no more than PAGER_NUM tracks, the page size shrinks to
	 * the total, so an album of 7 asks for page 1 with size 7.
	 */
	private void loadData() {

		showDialog();
		int pageSize = PAGER_NUM;
		mTracksList.clear();
		if (mTrackNumTotal <= PAGER_NUM) {
			pageSize = mTrackNumTotal;
		}
		try {
			TrackAlbums.getInstance(mContext, mHandler).getTracksbyAlbumId(
					mAlbumId, 1, pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Shows the dialog, then asks for the given one-based page at full size. The result arrives in
	 * mHandler as MSG_TRACK_SUCC or MSG_TRACK_FAIL.
	 */
	private void getMoreData(int index) {

		try {
			showDialog();
			TrackAlbums.getInstance(mContext, mHandler).getTracksbyAlbumId(
					mAlbumId, index, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	private void updateUI() {
		getMusicData();
		mTracksAdapter.setTrackDate(mMusicList);
		mTracksAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears mMusicList and converts each entity in mTracksList into a MusicInfo in the same
	 * order. Every entry carries the album id and the album cover URL rather than per-track
	 * values.
	 */
	private void getMusicData() {
		String url = "";
		String title = "";
		String singer = "";
		String sid = "";
		String call = "";
		int time = 0;
		String albumSmallPhoto = "";
		log("getMusicData mTracksList size:" + mTracksList.size());
		mMusicList.clear();
		for (int i = 0; i < mTracksList.size(); i++) {
			CloudTrackEntity track = mTracksList.get(i);
			// 播放地址
			url = track.getPlay_url_64();
			// 歌名
			title = track.getTitle();
			// 主播昵称
			singer = track.getNickname();

			// 专辑id
			sid = "" + mAlbumId;
			// 播放时长
			double playTime = track.getDuration();
			// The duration is multiplied by 1000 and truncated to an int, so 185.5 becomes 185500.
			playTime = playTime * 1000;
			time = (int) playTime;

			// 封面
			call = mAlbumUrl;
			albumSmallPhoto = track.getCover_url_large();

			mMusicList.add(new MusicInfo(-1, mAlbumId, title, url, time, null,
					singer, call));
		}
	}
	/**
	 * Listens for two actions: one refreshes the list rows, the other replaces the binder. The
	 * receiver is unregistered in onDestroy.
	 */
	private void regReceiver() {
		mReceiver = new CSmartReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_UPDATE_GUI);
		intentFilter.addAction(Constants.ACTION_BINDER_SUC);
		registerReceiver(mReceiver, intentFilter);
	}
	class CSmartReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.ACTION_UPDATE_GUI)) {
					mTracksAdapter.notifyDataSetChanged();
			} else if (action.equals(Constants.ACTION_BINDER_SUC)) {
				// Both this activity and its adapter get the new binder, so row taps and the
				// adapter use the same instance.
				mBinder = CSmartApplication.getInstance().getmBinder();
				mTracksAdapter.setmBinder(mBinder);

			}
		}
	}
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mContext is null only after onDestroy, so every message is skipped from then on.
			if (mContext != null) {
				switch (msg.what) {
					// 获取专辑声音成功
					case TrackAlbums.MSG_TRACK_SUCC:
						log("MSG_GET_CATEGORY_TRACK_SUCC");
						Bundle bundle = msg.getData();
						// The reply carries the page number, the total count and the serialized
						// list of track entities.
						mPageNumCur = bundle.getInt("pager");
						mTrackNumTotal = bundle.getInt("count");
						ArrayList<CloudTrackEntity> tracksList = (ArrayList<CloudTrackEntity>) bundle
								.getSerializable("track");

						// The new page is appended. Replacement only happens through the clear
						// calls made before the request.
						mTracksList.addAll(tracksList);
						if (mTracksList != null) {
							log("mTracksList sizeof:" + mTracksList.size());
						}
						// The UI update is delayed by one second. The runnable then closes the
						// dialog, cancels the fallback close, rebuilds the list and ends the pull
						// refresh 100 ms later.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
								mHandler.removeMessages(MSG_CLOSE_DIALOG);
								updateUI();
								mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED,
										100);
							}
						},1000);
						break;
					// 获取专辑声音失败
					case TrackAlbums.MSG_TRACK_FAIL:
						log("MSG_GET_CATEGORY_TRACK_FAIL");
						// On failure the dialog and its fallback are cleared, an error toast is
						// shown, and the pull indicator is closed.
						dismissDialog();
						mHandler.removeMessages(MSG_CLOSE_DIALOG);
						showNetworkErrorToast();
						mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
						break;
					case 20062:
						log("MSG_TRACK_UPDATE");
						break;
					case REFRESH_COMPLETED:
						mLvTracks.onRefreshComplete();
						break;
					// Reached only when no response cancelled it within TIME_DELAY after
					// showDialog.
					case MSG_CLOSE_DIALOG:
						log("MSG_CLOSE_DIALOG");
						dismissDialog();
						break;
					// 刷新列表
					case 10001:
						mTracksAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Sets the whole window's alpha. 1.0 is fully opaque, lower values dim it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	/**
	 * Returns the default display's width in pixels, stored in mScreenWidth by initVariable.
	 */
	private int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	/**
	 * Each call shows a new dialog and schedules its own fallback close. mProgressDialog keeps
	 * only the newest one.
	 */
	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", getResources()
				.getString(R.string.cloud_data_loading), true);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}
	private void showLoadDataToast() {
		Toast.makeText(mContext,
				mContext.getResources().getString(R.string.cloud_data_loading),
				Toast.LENGTH_LONG).show();
	}
	private void showNetworkErrorToast() {
		Toast.makeText(mContext,
				mContext.getResources().getString(R.string.network_error),
				Toast.LENGTH_LONG).show();
	}
	private void showToast(String res) {
		Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();

	}
	/**
	 * Clearing the field makes repeated calls, such as a response followed by the fallback
	 * message, do nothing.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	private void log(String str) {
		Log.e(TAG, str);
	}

}
