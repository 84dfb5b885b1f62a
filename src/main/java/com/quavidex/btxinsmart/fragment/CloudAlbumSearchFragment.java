package com.quavidex.btxinsmart.fragment;

import com.quavidex.btxinsmart.cloudhttp.AlbumSearch;

import org.json.JSONException;

/**
 * The album page of SearchActivity: the albums whose titles match the keyword, PAGER_NUM per
 * page, with pull-up for the next page. A tap opens the album's tracks the way a tag page does
 * (openAlbum).
 * <p>
 * refresh(keyword) may come before the view exists; the keyword is then kept and the search runs
 * when the view is made. Once the view exists, refresh starts a new search at page 1 whose
 * results replace the old ones.
 */
public class CloudAlbumSearchFragment extends AlbumPagesFragment {

    private String mKeyword;
    /** The keyword whose results the list holds or is loading; null before the first search. */
    private String mSearchedKeyword;

    public CloudAlbumSearchFragment() {
        super(AlbumSearch.MSG_ALBUM_SUCC, AlbumSearch.MSG_ALBUM_FAIL);
    }

    public void refresh(String keyword) {
        log("refresh keyword:" + keyword);
        mKeyword = keyword;
        if (mListViewAlbums != null) {
            loadData();
        }
    }

    @Override
    void showOrLoad() {
        if (mKeyword != null && !mKeyword.isEmpty() && !mKeyword.equals(mSearchedKeyword)) {
            loadData();
        } else if (mRequesting && !isLoaded) {
            // The search asked for before the last view went is still on its way.
            setLoadingShown(true);
        } else {
            showList();
        }
    }

    @Override
    boolean mayLoadMore() {
        return mSearchedKeyword != null;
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
        loadPage(1);
    }

    @Override
    void requestPage(int page) throws JSONException {
        new AlbumSearch(activity, mHandler).getAlbumSearch(mSearchedKeyword, page, PAGER_NUM);
    }
}
