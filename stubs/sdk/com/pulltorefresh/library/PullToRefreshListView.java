/*
 * Builds the ListView for the pull layout. Its scroll hook tells the last-item listener only when
 * the list goes from not showing its end to showing it, then passes each scroll event on to any
 * listener set through setOnScrollListener. isReadyForPullEnd counts a missing or empty adapter as
 * ready; otherwise it needs the last row's bottom to sit within the bottom padding.
 */
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for a pull-to-refresh UI library (see PullToRefreshBase): a ListView that asks for more
 * when pulled up from its end, and tells an OnLastItemVisibleListener when its last item comes into
 * view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private AbsListView.OnScrollListener mOnScrollListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                // Told once each time the end comes into view.
                if (lastVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = lastVisible;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return listView;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastPosition = adapter.getCount() - 1;
        if (listView.getLastVisiblePosition() < lastPosition) {
            return false;
        }
        View lastChild = listView.getChildAt(lastPosition - listView.getFirstVisiblePosition());
        return lastChild != null && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }
}
