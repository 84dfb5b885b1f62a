package com.quavidex.btxinsmart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.XmlyTrackActivity;
import com.quavidex.btxinsmart.bean.AlbumEntity;
import com.quavidex.btxinsmart.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The shared part of the album pages (CloudAlbumFragment, CloudAlbumSearchFragment): a list of
 * albums PAGER_NUM per page, with a loading hint and an empty hint; pulling up at the end of the
 * list loads the next page while there are more, and a tap opens the album's tracks (openAlbum).
 * A subclass asks for a page in requestPage, with mHandler; the answer comes back as the success
 * message it names (Bundle "list", "pager", "count") or the failure message.
 * <p>
 * The albums are kept by the fragment, so a page whose view is destroyed and built again shows
 * them without asking the server again; an answer that comes while there is no view is kept too.
 */
abstract class AlbumPagesFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();

    static final int PAGER_NUM = 20;
    private static final int REFRESH_COMPLETED = 100;

    private final int mSuccWhat;
    private final int mFailWhat;

    Activity activity;
    PullToRefreshListView mListViewAlbums;
    private View mLoading;
    private View mLoadingHint;
    private TextView mEmptyHint;
    AlbumAdapter mAlbumAdapter;

    final ArrayList<AlbumEntity> mAlbumList = new ArrayList<AlbumEntity>();
    /** The last page received (1-based) and the album total from the same answer. */
    int mCurAlbumPager;
    int mAlbumNumTotal;
    boolean isLoaded = false;
    /** True from a request for a page until its answer comes. */
    boolean mRequesting = false;

    AlbumPagesFragment(int succWhat, int failWhat) {
        mSuccWhat = succWhat;
        mFailWhat = failWhat;
    }

    /** Asks for one page (1-based) of PAGER_NUM albums, answering to mHandler. */
    abstract void requestPage(int page) throws JSONException;

    /** Called when a new view is made: show what is kept, or start loading. */
    abstract void showOrLoad();

    /** Whether pulling up may ask for the next page at all. */
    boolean mayLoadMore() {
        return true;
    }

    /**
     * Opens an album's tracks: XmlyTrackActivity reads the album id under "track_id", its track
     * count under "count", its title and its cover address under "url".
     */
    public static void openAlbum(Context context, AlbumEntity album) {
        Intent intent = new Intent(context, XmlyTrackActivity.class);
        intent.putExtra("count", album.getInclude_track_count());
        intent.putExtra("track_id", album.getId());
        intent.putExtra("title", album.getAlbum_title());
        intent.putExtra("url", album.getCover_url_large());
        context.startActivity(intent);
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
            mAlbumAdapter = new AlbumAdapter(activity, mAlbumList);
        }
        mListViewAlbums.setAdapter(mAlbumAdapter);
        mListViewAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the adapter position, whatever rows the list puts before the albums.
                if (id >= 0 && id < mAlbumList.size()) {
                    openAlbum(activity, mAlbumList.get((int) id));
                }
            }
        });
        mListViewAlbums.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListViewAlbums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                int index = mCurAlbumPager + 1;
                log("onRefresh pager:" + mCurAlbumPager + " total:" + mAlbumNumTotal);
                // Page index holds albums (index - 1) * PAGER_NUM + 1 onwards.
                if (mayLoadMore() && (index - 1) * PAGER_NUM < mAlbumNumTotal) {
                    loadPage(index);
                } else {
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                }
            }
        });

        showOrLoad();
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

    /** requestPage, with a request that can't be made answered as a failure. */
    void loadPage(int page) {
        mRequesting = true;
        try {
            requestPage(page);
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(mFailWhat);
        }
    }

    @SuppressLint("HandlerLeak")
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == mSuccWhat || msg.what == mFailWhat) {
                mRequesting = false;
            }
            // What arrived is kept even when the view is gone, so a new view shows it.
            if (msg.what == mSuccWhat) {
                takeAlbums(msg.getData());
            }
            if (mListViewAlbums == null) {
                return;
            }
            if (msg.what == mSuccWhat) {
                showList();
                sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
            } else if (msg.what == mFailWhat) {
                log("albums failed");
                showList();
                mListViewAlbums.onRefreshComplete();
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
            } else if (msg.what == REFRESH_COMPLETED) {
                mListViewAlbums.onRefreshComplete();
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

    void showList() {
        setLoadingShown(false);
        mEmptyHint.setVisibility(isLoaded && mAlbumList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void setLoadingShown(boolean shown) {
        mListViewAlbums.setVisibility(shown ? View.GONE : View.VISIBLE);
        mLoading.setVisibility(shown ? View.VISIBLE : View.GONE);
        mLoadingHint.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            mEmptyHint.setVisibility(View.GONE);
        }
    }

    void log(String str) {
        Log.d(TAG, str);
    }

    /**
     * Album rows (cover, title, announcer, track count) over a list the owner keeps; the owner
     * calls notifyDataSetChanged after each change. Shared by the album pages.
     */
    static class AlbumAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<AlbumEntity> mAlbums;
        private final ImageLoader imageLoader = ImageLoader.getInstance();

        AlbumAdapter(Context context, List<AlbumEntity> albums) {
            mContext = context;
            mAlbums = albums;
        }

        @Override
        public int getCount() {
            return mAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlbums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_album, parent, false);
                holder = new ViewHolder();
                holder.imgCover = (ImageView) convertView.findViewById(R.id.img_album_cover);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_album_title);
                holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_album_nickname);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_album_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AlbumEntity album = mAlbums.get(position);
            holder.tvTitle.setText(album.getAlbum_title());
            holder.tvNickname.setText(album.getNickname());
            holder.tvCount.setText(mContext.getString(R.string.cloud_track_total_count,
                    album.getInclude_track_count()));
            holder.imgCover.setImageResource(R.drawable.cover_default);
            if (album.getCover_url_large() != null) {
                imageLoader.displayImage(album.getCover_url_large(), holder.imgCover,
                        ImageOptions.getListOptions());
            }
            return convertView;
        }

        static class ViewHolder {
            ImageView imgCover;
            TextView tvTitle;
            TextView tvNickname;
            TextView tvCount;
        }
    }
}
