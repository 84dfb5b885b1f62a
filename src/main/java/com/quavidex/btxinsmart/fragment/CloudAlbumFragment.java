package com.quavidex.btxinsmart.fragment;

import android.os.Bundle;

import com.quavidex.btxinsmart.cloudhttp.TagAlbums;

import org.json.JSONException;

/**
 * One page of XmlyCategoryAlbumActivity: the albums of one tag of a category (arguments "name" =
 * the tag, "id" = the category id), PAGER_NUM per page; pulling up at the end of the list loads
 * the next page while there are more. A tap opens the album's tracks (openAlbum).
 * <p>
 * The albums are kept by the fragment, so a page whose view the pager destroys and builds again
 * shows them without asking the server again.
 */
public class CloudAlbumFragment extends AlbumPagesFragment {

    private String mTagName;
    private int mCategoryId;

    public CloudAlbumFragment() {
        super(TagAlbums.MSG_ALBUM_SUCC, TagAlbums.MSG_ALBUM_FAIL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mTagName = args.getString("name");
            mCategoryId = args.getInt("id");
        }
        log("onCreate tag:" + mTagName + " category:" + mCategoryId);
    }

    @Override
    void showOrLoad() {
        if (isLoaded) {
            showList();
        } else if (mRequesting) {
            // The first page asked for before the last view went is still on its way.
            setLoadingShown(true);
        } else {
            loadData();
        }
    }

    private void loadData() {
        setLoadingShown(true);
        loadPage(1);
    }

    @Override
    void requestPage(int page) throws JSONException {
        TagAlbums.getInstance(activity, mHandler).getAlbumsByTag(mCategoryId, mTagName, page, PAGER_NUM);
    }
}
