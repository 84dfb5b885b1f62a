package com.quavidex.btxinsmart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.AlbumEntity;
import com.quavidex.btxinsmart.cloudhttp.AlbumSearch;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The album page of SearchActivity: the albums whose titles match the keyword, PAGER_NUM per
 * page, with pull-up for the next page. A tap opens the album's tracks the way a tag page does
 * (CloudAlbumFragment.openAlbum).
 * <p>
 * refresh(keyword) may come before the view exists; the keyword is then kept and the search runs
 * when the view is made. Once the view exists, refresh starts a new search at page 1 whose
 * results replace the old ones.
 */
public class CloudAlbumSearchFragment extends Fragment {
    private static final String TAG = CloudAlbumSearchFragment.class.getSimpleName();

    private static final int PAGER_NUM = CloudAlbumFragment.PAGER_NUM;
    private static final int MSG_ALBUM_SEARCH_SUCC = 20080;
    private static final int MSG_ALBUM_SEARCH_FAIL = 20081;
    private static final int REFRESH_COMPLETED = 100;

    private Activity activity;
    private PullToRefreshListView mListViewAlbums;
    private View mLoading;
    private View mLoadingHint;
    private TextView mEmptyHint;
    private CloudAlbumFragment.AlbumAdapter mAlbumAdapter;

    private final ArrayList<AlbumEntity> mAlbumList = new ArrayList<AlbumEntity>();
    private String mKeyword;
    /** The keyword whose results the list holds or is loading; null before the first search. */
    private String mSearchedKeyword;
    private int mCurAlbumPager;
    private int mAlbumNumTotal;
    private boolean isLoaded = false;

    public void refresh(String keyword) {
        log("refresh keyword:" + keyword);
        mKeyword = keyword;
        if (mListViewAlbums != null) {
            loadData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_cloud_album, container, false);
        mListViewAlbums = (PullToRefreshListView) layout.findViewById(R.id.listview_album);
        mLoading = layout.findViewById(R.id.progressbar_loading);
        mLoadingHint = layout.findViewById(R.id.tv_loadinghint);
        mEmptyHint = (TextView) layout.findViewById(R.id.tv_empty);

        if (mAlbumAdapter == null) {
            mAlbumAdapter = new CloudAlbumFragment.AlbumAdapter(activity, mAlbumList);
        }
        mListViewAlbums.setAdapter(mAlbumAdapter);
        mListViewAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id >= 0 && id < mAlbumList.size()) {
                    CloudAlbumFragment.openAlbum(activity, mAlbumList.get((int) id));
                }
            }
        });
        mListViewAlbums.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListViewAlbums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                int index = mCurAlbumPager + 1;
                log("onRefresh pager:" + mCurAlbumPager + " total:" + mAlbumNumTotal);
                if (mSearchedKeyword != null && (index - 1) * PAGER_NUM < mAlbumNumTotal) {
                    requestPage(mSearchedKeyword, index);
                } else {
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                }
            }
        });

        if (mKeyword != null && !mKeyword.isEmpty() && !mKeyword.equals(mSearchedKeyword)) {
            loadData();
        } else if (mSearchedKeyword != null && !isLoaded) {
            // The search asked for before the last view went is still on its way.
            setLoadingShown(true);
        } else {
            showList();
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeMessages(REFRESH_COMPLETED);
        mListViewAlbums = null;
        mLoading = null;
        mLoadingHint = null;
        mEmptyHint = null;
    }

    /** A new search for mKeyword: the old results go at once, page 1 is asked for. */
    private void loadData() {
        mAlbumList.clear();
        mAlbumAdapter.notifyDataSetChanged();
        mCurAlbumPager = 0;
        mAlbumNumTotal = 0;
        isLoaded = false;
        if (mKeyword == null || mKeyword.isEmpty()) {
            mSearchedKeyword = null;
            showList();
            return;
        }
        mSearchedKeyword = mKeyword;
        setLoadingShown(true);
        requestPage(mKeyword, 1);
    }

    private void requestPage(String keyword, int page) {
        try {
            new AlbumSearch(activity, mHandler).getAlbumSearch(keyword, page, PAGER_NUM);
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_ALBUM_SEARCH_FAIL);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mListViewAlbums == null) {
                if (msg.what == MSG_ALBUM_SEARCH_SUCC) {
                    takeAlbums(msg.getData());
                }
                return;
            }
            switch (msg.what) {
                case MSG_ALBUM_SEARCH_SUCC:
                    takeAlbums(msg.getData());
                    showList();
                    sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                    break;
                case MSG_ALBUM_SEARCH_FAIL:
                    log("MSG_ALBUM_SEARCH_FAIL");
                    showList();
                    mListViewAlbums.onRefreshComplete();
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;
                case REFRESH_COMPLETED:
                    mListViewAlbums.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /** Page 1 replaces the albums, a later page is appended. */
    @SuppressWarnings("unchecked")
    private void takeAlbums(Bundle bundle) {
        ArrayList<AlbumEntity> list = (ArrayList<AlbumEntity>) bundle.getSerializable("list");
        int pager = bundle.getInt("pager");
        mAlbumNumTotal = bundle.getInt("count");
        if (pager <= 1) {
            mAlbumList.clear();
        }
        if (list != null) {
            mAlbumList.addAll(list);
        }
        mCurAlbumPager = pager;
        isLoaded = true;
        log("albums:" + mAlbumList.size() + " pager:" + pager + " total:" + mAlbumNumTotal);
        if (mAlbumAdapter != null) {
            mAlbumAdapter.notifyDataSetChanged();
        }
    }

    private void showList() {
        setLoadingShown(false);
        mEmptyHint.setVisibility(isLoaded && mAlbumList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setLoadingShown(boolean shown) {
        mListViewAlbums.setVisibility(shown ? View.GONE : View.VISIBLE);
        mLoading.setVisibility(shown ? View.VISIBLE : View.GONE);
        mLoadingHint.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            mEmptyHint.setVisibility(View.GONE);
        }
    }

    private void log(String str) {
        Log.d(TAG, str);
    }
}
