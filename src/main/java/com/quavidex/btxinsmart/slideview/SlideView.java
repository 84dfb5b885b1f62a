package com.quavidex.btxinsmart.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quavidex.btxinsmart.R;

/**
 * A list row that slides left to reveal its right holder (the delete button). The row's own view
 * goes in with setContentView. Touches come from ListViewCompat through onRequireTouchEvent: a
 * horizontal drag slides the row, and on release it settles open or closed.
 */
public class SlideView extends LinearLayout {

    /** onSlide status: the row came to rest closed. */
    public static final int SLIDE_STATUS_OFF = 0;
    /** onSlide status: the user started to drag the row. */
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    /** onSlide status: the row came to rest open, its right holder shown. */
    public static final int SLIDE_STATUS_ON = 2;

    private static final int SETTLE_DURATION_MS = 250;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    private final LinearLayout mViewContent;
    private final View mRightHolder;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private OnSlideListener mOnSlideListener;

    private float mDownX;
    private float mDownY;
    private float mLastX;
    /** Set once the current gesture is known to be a horizontal drag of this row. */
    private boolean mIsSliding;
    /** Set once the current gesture is known to be vertical, so the row leaves it alone. */
    private boolean mIsVertical;
    /** True when the last gesture on this row was a drag rather than a tap. */
    private boolean mIsMoveClick;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (LinearLayout) findViewById(R.id.view_content);
        mRightHolder = findViewById(R.id.right_holder);
    }

    /** Puts the row's own view into the part that is always shown. */
    public void setContentView(View view) {
        mViewContent.removeAllViews();
        mViewContent.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /** Closes the row at once, without animation, and forgets the last gesture. */
    public void reset() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        scrollTo(0, 0);
        mIsSliding = false;
        mIsVertical = false;
        mIsMoveClick = false;
    }

    /** Slides the row closed with an animation. */
    public void shrink() {
        if (getScrollX() != 0 || !mScroller.isFinished()) {
            smoothScrollTo(0);
            notifySlide(SLIDE_STATUS_OFF);
        }
    }

    /**
     * Returns true when the row is already closed. An open (or moving) row is slid closed instead,
     * and false is returned, so a tap on an open row only closes it.
     */
    public boolean close() {
        if (getScrollX() == 0 && mScroller.isFinished()) {
            return true;
        }
        shrink();
        return false;
    }

    /** True when the last gesture on this row slid it, so the click that follows is no tap. */
    public boolean ismIsMoveClick() {
        return mIsMoveClick;
    }

    /** True while the current gesture drags this row sideways. */
    public boolean isSliding() {
        return mIsSliding;
    }

    /** Takes the touch events of a gesture that began on this row. */
    public void onRequireTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mIsSliding = false;
                mIsVertical = false;
                mIsMoveClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsVertical) {
                    break;
                }
                if (!mIsSliding) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    if (dx < mTouchSlop && dy < mTouchSlop) {
                        break;
                    }
                    if (dx > dy) {
                        mIsSliding = true;
                        mIsMoveClick = true;
                        mLastX = x;
                        notifySlide(SLIDE_STATUS_START_SCROLL);
                    } else {
                        mIsVertical = true;
                    }
                    break;
                }
                int newScrollX = getScrollX() + (int) (mLastX - x);
                mLastX = x;
                scrollTo(Math.max(0, Math.min(newScrollX, holderWidth())), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsSliding) {
                    mIsSliding = false;
                    if (getScrollX() > holderWidth() / 2) {
                        smoothScrollTo(holderWidth());
                        notifySlide(SLIDE_STATUS_ON);
                    } else {
                        smoothScrollTo(0);
                        notifySlide(SLIDE_STATUS_OFF);
                    }
                }
                mIsVertical = false;
                break;
            default:
                break;
        }
    }

    private int holderWidth() {
        return mRightHolder.getVisibility() == View.GONE ? 0 : mRightHolder.getWidth();
    }

    private void notifySlide(int status) {
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int destX) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        int scrollX = getScrollX();
        mScroller.startScroll(scrollX, 0, destX - scrollX, 0, SETTLE_DURATION_MS);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
