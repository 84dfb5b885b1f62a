/*
 * Shows one category's tags as a swipeable pager of album fragments, with a fold-out grid of the
 * same tags for jumping between pages. The launching Intent supplies the category id, the title
 * and the tag list. initUI binds the views, the pager adapter, the tabs and the grid adapter, and
 * then installs the click handlers. mPresetPageIndex is the shared current page: page selection
 * updates it, opening the grid marks it, and a grid click sets it and moves the pager. The more,
 * fold and grid-click handlers switch between pager mode and grid mode by swapping the visibility
 * of the same four views.
 */
package com.quavidex.btxinsmart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.adapter.TagGridViewAdapter;
import com.quavidex.btxinsmart.fragment.CloudAlbumFragment;
import com.quavidex.btxinsmart.widget.GridScrollView;
import com.quavidex.btxinsmart.widget.ViewPagerTabs;

import java.util.ArrayList;

public class XmlyCategoryAlbumActivity extends BaseActivity implements
		OnPageChangeListener {
	private static final String TAG = "CategoryAlbumActivity";

	private int mCategoryId;
	private ViewPager mViewPager;
	private ViewPagerTabs mViewPagerTabs;
	private ViewPagerAdapter mPagerAdapter;
	/**
	 * Index of the page currently shown, kept equal to the pager's selection so the grid can mark
	 * it when opened.
	 */
	private int mPresetPageIndex = 0;
	private boolean playState;
	private AnimationDrawable animation;
	private int mScreenWidth = 0;
	private String mTagName;
	/**
	 * Tags from the "list" extra; they set the page count, tab titles, fragment tags and grid
	 * items in one shared order. onCreate calls size() on it, so the extra is required.
	 */
	private ArrayList<String> mTagList;
	private TagGridViewAdapter mTagAdapter;
	private Context mContext;

	private ImageView imgBack, imgMore, imgRight;
	private FrameLayout layRight;
	private RelativeLayout layPlaystate, mLayoutMore, mLayoutTag, mLayoutFold;
	private TextView tvTitle;
	private LinearLayout mLayoutSubtitle;
	private ScrollView mLayoutTagDetail;
	private GridScrollView mGridViewTag;
	RelativeLayout mLayoutColumn;

	/**
	 * Must run after initUI, because every handler dereferences views and mTagAdapter that initUI
	 * assigns.
	 */
	private void setClickListener() {
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(XmlyCategoryAlbumActivity.this,
						SearchActivity.class));
			}
		});

		// Enters grid mode: hides the subtitle tabs and pager, shows the tag grid, and marks the
		// current page in it.
		mLayoutMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutSubtitle.setVisibility(View.GONE);
				mViewPager.setVisibility(View.GONE);
				mLayoutTag.setVisibility(View.VISIBLE);
				mLayoutTagDetail.setVisibility(View.VISIBLE);
				mTagAdapter.setSelectedPosition(mPresetPageIndex);
				mTagAdapter.notifyDataSetChanged();
			}
		});

		// Returns to pager mode without changing the page.
		mLayoutFold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutSubtitle.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.VISIBLE);
				mLayoutTag.setVisibility(View.GONE);
				mLayoutTagDetail.setVisibility(View.GONE);
			}
		});

		mGridViewTag.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				log("mGridViewTag onItemClick  position:" + position + "  id:"
						+ id);
				// A grid position is used directly as a page index, which holds because the grid
				// adapter and the pager both read mTagList in the same order.
				mPresetPageIndex = position;
				setCurrentTab(mPresetPageIndex);
				mLayoutSubtitle.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.VISIBLE);
				mLayoutTag.setVisibility(View.GONE);
				mLayoutTagDetail.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		// Defaults to 0 when absent; every album fragment receives this id.
		mCategoryId = intent.getIntExtra("id", 0);
		mTagName = intent.getStringExtra("name");
		mTagList = intent.getStringArrayListExtra("list");
		log("onCreate: mTagName:" + mTagName + "  mTagList size:"
				+ mTagList.size());
		// Measured before initUI, because the tab width is derived from it.
		mScreenWidth = getWindowsWidth(this);
		log("onCreate: mScreenWidth:" + mScreenWidth);
		initUI();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_cloud_album;
	}

	@Override
	protected boolean showPlayer() {
		return true;
	}

	@Override
	protected boolean showSlidingMenu() {
		return true;
	}

	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mTagName);
		tvTitle.setVisibility(View.VISIBLE);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		imgBack = (ImageView) findViewById(R.id.img_left);
		imgBack.setImageResource(R.drawable.icon_back);
		mLayoutSubtitle = (LinearLayout) findViewById(R.id.layout_subtitle);
		mLayoutMore = (RelativeLayout) findViewById(R.id.layout_more);
		mLayoutTag = (RelativeLayout) findViewById(R.id.layout_tag);
		mLayoutTagDetail = (ScrollView) findViewById(R.id.layout_tag_detail);
		mLayoutFold = (RelativeLayout) findViewById(R.id.layout_fold);
		mGridViewTag = (GridScrollView) findViewById(R.id.gview_tag);
		mLayoutColumn = (RelativeLayout) findViewById(R.id.layout_column);
		imgMore = (ImageView) findViewById(R.id.img_more);

		layRight = (FrameLayout) findViewById(R.id.lay_right);
		imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setImageResource(R.drawable.ic_search_white);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
		// Three tabs share the width left after a 70dp margin. For example, a width of 1080 px at
		// density 3 gives 70dp = 210 px, so each tab is (1080 - 210) / 3 = 290 px.
		mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70)) / 3);
		// The activity receives pager events and forwards each one to the tabs, so the tab strip
		// tracks swipes.
		mViewPager.setOnPageChangeListener(this);
		mViewPagerTabs.setViewPager(mViewPager);
		setCurrentTab(mPresetPageIndex);

		imgMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The screen starts in pager mode with the grid hidden.
		mLayoutSubtitle.setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.VISIBLE);
		mLayoutTag.setVisibility(View.GONE);
		mLayoutTagDetail.setVisibility(View.GONE);

		mTagAdapter = new TagGridViewAdapter(mContext, mTagList);
		mGridViewTag.setAdapter(mTagAdapter);

		setClickListener();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mViewPagerTabs.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		mViewPagerTabs.onPageScrolled(position, positionOffset,
				positionOffsetPixels);
	}

	/**
	 * Keeping the index here means a later tap on "more" marks whichever page the user swiped to.
	 */
	@Override
	public void onPageSelected(int position) {
		mViewPagerTabs.onPageSelected(position);
		mPresetPageIndex = position;
	}

	/**
	 * Jumps without animation. An index of -1 shows page 0, but -1 is still stored as the current
	 * index.
	 */
	private void setCurrentTab(int index) {
		if (index == -1) {
			mViewPager.setCurrentItem(0, false);
		} else {
			mViewPager.setCurrentItem(index, false);
		}
		mPresetPageIndex = index;
	}

	/**
	 * Supplies one CloudAlbumFragment page per tag, and titles each page with its tag.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The position is the id, so ids stay stable only while mTagList keeps its order.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new fragment with the tag name and category id as arguments, and returns null
		 * for a position past the end of the list.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position < mTagList.size()) {
				Bundle args = new Bundle();
				args.putString("name", mTagList.get(position));
				args.putInt("id", mCategoryId);
				fragment = new CloudAlbumFragment();
				fragment.setArguments(args);
			}
			return fragment;
		}

		// Reuses an existing fragment tagged "containerId:tagName", otherwise adds a new one
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FragmentTransaction mCurTransaction = getSupportFragmentManager()
					.beginTransaction();
			// With container id 42 and tag "Jazz" the tag is "42:Jazz", so two equal tag names in
			// the list resolve to one fragment.
			final String name = container.getId() + ":"
					+ mTagList.get(position);
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					name);
			if (fragment != null) {
				mCurTransaction.attach(fragment);
			} else {
				fragment = getItem(position);
				mCurTransaction.add(container.getId(), fragment, name);
			}

			// Each page commits its own transaction immediately, and state loss is allowed if this
			// runs after the state is saved.
			mCurTransaction.commitAllowingStateLoss();
			return fragment;
		}

		@Override
		public int getCount() {
			return mTagList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTagList.get(position);
		}
	}

	/**
	 * Width of the default display in pixels, as read at the time of the call.
	 */
	public static final int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 70dp at density 2.75 gives
		// 192.5 + 0.5, which becomes 193.
		return (int) (dpValue * scale + 0.5f);
	}

	private void log(String msg) {
		// Every message goes out at error level under TAG.
		Log.e(TAG, msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
