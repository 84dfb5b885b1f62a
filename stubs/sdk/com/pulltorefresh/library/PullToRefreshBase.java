package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for a pull-to-refresh UI library: a vertical layout holding a scrolling view and, below
 * it, a loading indicator. In Mode.PULL_FROM_END, dragging up while the view is at its end shows
 * the indicator; letting go after a pull of at least PULL_DISTANCE_DP asks the OnRefreshListener for
 * more, and the indicator stays until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED,
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final int PULL_DISTANCE_DP = 48;

    private final T mRefreshableView;
    private final ProgressBar mFooter;
    private final int mTouchSlop;
    private final int mPullDistance;

    private Mode mMode = Mode.DISABLED;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mFooter = new ProgressBar(context);
        mFooter.setIndeterminate(true);
        mFooter.setVisibility(GONE);
        LayoutParams footerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        footerParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        addView(mFooter, footerParams);
    }

    /**
     * Builds the scrolling view this layout holds.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the scrolling view shows its end, so a further drag up is a pull.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Ends a refresh: the indicator hides and the next pull is accepted.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode != Mode.PULL_FROM_END || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY - event.getY() > mTouchSlop && isReadyForPullEnd()) {
                    mPulling = true;
                    mFooter.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                mPulling = false;
                if (mDownY - event.getY() >= mPullDistance) {
                    startRefreshing();
                } else {
                    mFooter.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mFooter.setVisibility(GONE);
                break;
            default:
                break;
        }
        return true;
    }

    private void startRefreshing() {
        mRefreshing = true;
        mFooter.setVisibility(VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }
}
