/*
 * Runs a search screen with a text field, a grid of past search terms and a two-page pager of
 * track and album results. Typing switches the right-hand button between done and cancel. Pressing
 * done, or tapping a past term, hides the keyboard, sends the term to both result fragments and
 * swaps the history panel for the pager. Focusing the field swaps the history panel back in. The
 * history list is shared by the activity, the tag adapter and the clear button. Creation also
 * stores a device identifier, asking for phone-state permission first on API 23 and later.
 */
package com.quavidex.btxinsmart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.adapter.SearchTagAdapter;
import com.quavidex.btxinsmart.fragment.CloudAlbumSearchFragment;
import com.quavidex.btxinsmart.fragment.CloudTrackSearchFragment;
import com.quavidex.btxinsmart.utils.SqlUtil;
import com.quavidex.btxinsmart.widget.ViewPagerTabs;
import com.gridscrollview.library.GridScrollView;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_PHONE_STATE;

public class SearchActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "CloudSearchActivity";

    /**
     * Fragments in page order; index 0 is tracks and index 1 is albums, matching the titles in
     * mTagList, which the pager adapter indexes in parallel.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPagerAdapter mPagerAdapter;
    private CloudTrackSearchFragment mTrackFragment = new CloudTrackSearchFragment();
    private CloudAlbumSearchFragment mAlbumFragment = new CloudAlbumSearchFragment();
    private ViewPager mViewPager;
    private ViewPagerTabs mViewPagerTabs;

    /**
     * Page titles, also used to build fragment tags; its size is the pager's page count.
     */
    private List<String> mTagList = new ArrayList<>();
    /**
     * In-memory copy of saved search terms, loaded from SqlUtil at creation and handed to the tag
     * adapter, so clearing or appending here changes what the grid shows once the adapter is
     * refreshed.
     */
    private ArrayList<String> mSearchHistoryList = new ArrayList<>();

    private EditText etSearch;
    private TextView tvClean;
    private TextView tvCancel;
    private RelativeLayout mLayoutRecord;
    private ScrollView mLayoutTag;
    private LinearLayout mLayoutTitle;
    private GridScrollView mGridViewTag;
    private SearchTagAdapter mTagAdapter;

    /**
     * True after a search has run, so the next press of the button closes the screen instead of
     * searching again; reset when the field regains focus with text in it.
     */
    private boolean isCancelStatus = false;
    /**
     * Length of the field's text, updated on every edit; 0 means the button acts as cancel.
     */
    private int mContentLen = 0;
    private int mPresetPageIndex = 0;
    private int mScreenWidth = 0;
    private Context mContext;

    private static final int REQUEST_CODE_ASK_PHONE = 103;

    @Override
    protected int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    @Override
    protected boolean showSlidingMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initVariable();
        initUI();
        // Runs after the UI is built, so the device id is only fetched once the views exist; on
        // older platforms it is fetched right away.
        requestPermissions();
    }

    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPhoneStatePermission = checkSelfPermission(READ_PHONE_STATE);
            if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                // The result comes back through onRequestPermissionsResult with code 103, which
                // sets the device id only if the permission was granted.
                ActivityCompat.requestPermissions(this, new String[]{READ_PHONE_STATE}, REQUEST_CODE_ASK_PHONE);
            } else {
                CSmartApplication.getInstance().setDeviceId(getDeviceID());
            }
        } else {
            CSmartApplication.getInstance().setDeviceId(getDeviceID());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PHONE) {
            // Only the first entry is checked, since just one permission is requested; empty
            // arrays mean the request was interrupted and nothing is stored.
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(READ_PHONE_STATE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CSmartApplication.getInstance().setDeviceId(getDeviceID());
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PHONE_STATE)) {
            }
        }

    }

    private void initVariable() {
        // Read before initUI, which uses this width to size the tabs.
        mScreenWidth = getWindowsWidth(this);
        log("onCreate: mScreenWidth:" + mScreenWidth);
        mTagList.clear();
        mTagList.add(getResources().getString(R.string.cloud_track));
        mTagList.add(getResources().getString(R.string.cloud_album));

        mFragments.clear();
        mFragments.add(mTrackFragment);
        mFragments.add(mAlbumFragment);

        // Fills mSearchHistoryList in place before the adapter and clear button read it in initUI.
        SqlUtil.queryHistory(mContext, mSearchHistoryList);
        log("mSearchHistoryList size:" + mSearchHistoryList.size());
    }

    private void initUI() {
        etSearch = (EditText) findViewById(R.id.search_src_text);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the screen returns to history mode: the grid is refreshed from the
                // list, the clear button is enabled only if there are saved terms, and the pager
                // is hidden.
                if (hasFocus) {
                    // With text present the button reverts to done, so pressing it searches again
                    // rather than closing.
                    if (mContentLen > 0) {
                        isCancelStatus = false;
                        tvCancel.setText(R.string.done);
                    }
                    mTagAdapter.SearchTagRefresh(mSearchHistoryList);
                    mTagAdapter.notifyDataSetChanged();
                    if (mSearchHistoryList.size() > 0) {
                        tvClean.setTextColor(getResources().getColor(R.color.color_pink));
                        tvClean.setEnabled(true);
                    } else {
                        tvClean.setTextColor(getResources().getColor(R.color.gray));
                        tvClean.setEnabled(false);
                    }
                    mLayoutRecord.setVisibility(View.VISIBLE);
                    mLayoutTag.setVisibility(View.VISIBLE);
                    mLayoutTitle.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                }
            }
        });
        tvCancel = (TextView) findViewById(R.id.tv_cancle);
        tvClean = (TextView) findViewById(R.id.tv_clean);
        // Same enabled and colour rule as on focus: pink and clickable with at least one saved
        // term, grey and disabled when empty.
        if (mSearchHistoryList.size() > 0) {
            tvClean.setTextColor(getResources().getColor(R.color.color_pink));
            tvClean.setEnabled(true);
        } else {
            tvClean.setTextColor(getResources().getColor(R.color.gray));
            tvClean.setEnabled(false);
        }
        mLayoutTitle = (LinearLayout) findViewById(R.id.layout_subtitle);
        mLayoutRecord = (RelativeLayout) findViewById(R.id.layout_record);
        mLayoutTag = (ScrollView) findViewById(R.id.layout_tag_history);
        mGridViewTag = (GridScrollView) findViewById(R.id.gview_tag);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
        // Each tab gets half of the screen width left after 70dp; for a 1080px screen at density
        // 3, 70dp is 210px and each tab is (1080 - 210) / 2 = 435px.
        mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70)) / 2);
        mViewPager.setOnPageChangeListener(this);
        mViewPagerTabs.setViewPager(mViewPager);
        // mPresetPageIndex starts at 0, so the track page opens first.
        setCurrentTab(mPresetPageIndex);

        mTagAdapter = new SearchTagAdapter(mContext, mSearchHistoryList);
        mGridViewTag.setAdapter(mTagAdapter);
        // Listeners are set before focus is requested; tvCancel and the layouts used by the focus
        // listener are assigned by this point.
        setClickListener();
        etSearch.requestFocus();
    }

    private void loadData() {

    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)     //将子fragment tag设置成 containerId + 标题
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            String fragmentTag = container.getId() + ":" + mTagList.get(position);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null)   // 如果这个fragment存在的话，直接attach就可以了
                ft.attach(fragment);
            else  //次fragment不存在，直接get一个新的
            {
                fragment = this.getItem(position);
                ft.add(container.getId(), fragment, fragmentTag);
            }
            // Commits at once, allowing state loss, so the fragment is in place for the pager even
            // if state has already been saved.
            ft.commitAllowingStateLoss();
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

    @Override
    public void onPageScrollStateChanged(int state) {
        mViewPagerTabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        mViewPagerTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Remembers the shown page so later setCurrentTab calls and tab drawing stay in step.
     */
    @Override
    public void onPageSelected(int position) {
        mViewPagerTabs.onPageSelected(position);
        mPresetPageIndex = position;
    }

    private void setCurrentTab(int tabIndex) {
        // -1 shows the first page but is still stored as the preset index.
        if (tabIndex == -1)
            mViewPager.setCurrentItem(0, false);
        else
            mViewPager.setCurrentItem(tabIndex, false);
        mPresetPageIndex = tabIndex;
    }

    public static final int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; for 70dp at density 2.0, 70 * 2.0 + 0.5 = 140.5, truncated
        // to 140.
        return (int) (dpValue * scale + 0.5f);
    }

    private void setClickListener() {
        tvClean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears memory, grid and database together so all three stay in step.
                mSearchHistoryList.clear();

                mTagAdapter.SearchTagRefresh(mSearchHistoryList);
                mTagAdapter.notifyDataSetChanged();

                SqlUtil.deleteHistory(mContext);
                tvClean.setEnabled(false);
                tvClean.setTextColor(getResources().getColor(R.color.gray));
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field or a search that has already run closes the screen; otherwise the
                // text is searched.
                if (mContentLen == 0 || isCancelStatus) { // 取消
                    finish();
                    return;
                }

                // 隐藏虚拟键盘
                InputMethodManager imm = (InputMethodManager) mContext.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                // Clearing focus keeps the focus listener from swapping the history panel back
                // over the results.
                etSearch.clearFocus();

                String tag = etSearch.getText().toString();
                tvCancel.setText(R.string.cancel);
                isCancelStatus = true;
                mTrackFragment.refresh(tag);
                mAlbumFragment.refresh(tag);

                mLayoutRecord.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);

                // Typed terms are appended even if already present; history taps below do not
                // append.
                mSearchHistoryList.add(tag);
                SqlUtil.insertHistory(mContext, tag);
                setCurrentTab(0);
            }
        });

        mGridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
                // 隐藏虚拟键盘
                InputMethodManager imm = (InputMethodManager) mContext.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                etSearch.clearFocus();

                // Uses the row id as the index into the history list, so the adapter's ids must
                // match list positions.
                String tag = mSearchHistoryList.get((int) id);
                // setText fires afterTextChanged, which sets the button to done; the next line
                // sets it back to cancel, so this order matters.
                etSearch.setText(tag);
                tvCancel.setText(R.string.cancel);
                isCancelStatus = true;
                mTrackFragment.refresh(tag);
                mAlbumFragment.refresh(tag);

                mLayoutRecord.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                setCurrentTab(0);
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit; the button shows done for any non-empty text and cancel when
            // the field is empty.
            String content = etSearch.getText().toString();
            mContentLen = content.length();
            if (!content.isEmpty() && mContentLen != 0) {
                tvCancel.setText(R.string.done);
            } else {
                tvCancel.setText(R.string.cancel);
            }
        }
    };

    private void log(String str){
        // All diagnostic messages go out at error level under the tag "CloudSearchActivity".
        Log.e(TAG, str);
    }

    public String getDeviceID() {
        SharedPreferences mySharedPreferences;
        mySharedPreferences = getSharedPreferences("csmart", Activity.MODE_PRIVATE);
        // The id is cached in the "csmart" preferences, so the telephony service is queried only
        // while no non-empty value is stored.
        String deviceID = mySharedPreferences.getString("deviceID", "");
        if (deviceID.isEmpty()) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            deviceID = telephonyManager.getDeviceId();
            editor.putString("deviceID", deviceID);
            // Written synchronously, so the cached id is on disk before the method returns.
            editor.commit();
        }
        return deviceID;
    }

}
