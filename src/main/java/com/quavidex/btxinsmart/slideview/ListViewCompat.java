package com.quavidex.btxinsmart.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows may be SlideViews. Each gesture is handed to the SlideView row it began on;
 * while that row is dragged sideways the list neither scrolls nor clicks. getPosition() is the list
 * position (headers counted) of the last touched row.
 */
public class ListViewCompat extends ListView {

    private SlideView mFocusedItemView;
    private int mPosition = INVALID_POSITION;
    /** Set once the list has cancelled its own handling of a gesture that became a row drag. */
    private boolean mCancelledForSlide;

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The list position of the row the last gesture began on, or INVALID_POSITION. */
    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCancelledForSlide = false;
            mPosition = pointToPosition((int) event.getX(), (int) event.getY());
            mFocusedItemView = null;
            if (mPosition != INVALID_POSITION) {
                View child = getChildAt(mPosition - getFirstVisiblePosition());
                if (child instanceof SlideView) {
                    mFocusedItemView = (SlideView) child;
                }
            }
        }
        if (mFocusedItemView != null) {
            // The row works in its own coordinates; its left edge does not move when it scrolls.
            MotionEvent rowEvent = MotionEvent.obtain(event);
            rowEvent.offsetLocation(-mFocusedItemView.getLeft(), -mFocusedItemView.getTop());
            mFocusedItemView.onRequireTouchEvent(rowEvent);
            rowEvent.recycle();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A row being dragged takes the gesture from its children (such as the delete button).
        if (isRowGesture()) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRowGesture()) {
            if (!mCancelledForSlide) {
                // Ends the list's own press, scroll and click for this gesture.
                mCancelledForSlide = true;
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** True when the current gesture drags a row (the rest of it, release included, is the row's). */
    private boolean isRowGesture() {
        return mCancelledForSlide || (mFocusedItemView != null && mFocusedItemView.isSliding());
    }
}
