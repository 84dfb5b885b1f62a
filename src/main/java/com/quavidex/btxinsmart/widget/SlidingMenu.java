package com.quavidex.btxinsmart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A side menu that slides the content aside. It holds exactly two children: the first is the
 * menu, laid out along the left edge, the second is the content, which covers the menu while the
 * menu is closed and is moved right by the menu's width while it is open.
 * <p>
 * openMenu and closeMenu change the state at once (the content then slides there) and tell the
 * OnOpenListener about every change. A drag to the right that starts at the left edge of the
 * content opens the menu, a drag to the left while it is open closes it.
 */
public class SlidingMenu extends ViewGroup {

    public interface OnOpenListener {
        void onOpen(boolean isOpen);
    }

    /**
     * Part of the width the menu takes.
     */
    private static final float MENU_WIDTH_RATIO = 0.75f;
    /**
     * Width in dp of the strip along the left edge where a drag may open the menu, so that
     * horizontal drags elsewhere stay with the content (tabs, pagers).
     */
    private static final int EDGE_DP = 24;
    private static final int SLIDE_MS = 250;

    private int mMenuWidth;
    private boolean mOpen;
    private OnOpenListener mListener;

    private final int mTouchSlop;
    private final int mEdgeSize;
    private float mDownX;
    private float mDownY;
    private float mDownTranslation;
    private boolean mMayDrag;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mListener = listener;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void openMenu() {
        setOpen(true);
    }

    public void closeMenu() {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        View content = getContent();
        if (content != null) {
            content.animate().cancel();
            content.animate().translationX(open ? mMenuWidth : 0).setDuration(SLIDE_MS).start();
        }
        if (open != mOpen) {
            mOpen = open;
            if (mListener != null) {
                mListener.onOpen(open);
            }
        }
    }

    private View getMenu() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The children fill the space inside the padding (the status bar's, with fitsSystemWindows).
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        mMenuWidth = (int) (innerWidth * MENU_WIDTH_RATIO);
        View menu = getMenu();
        View content = getContent();
        int exactHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY), exactHeight);
        }
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), exactHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View menu = getMenu();
        View content = getContent();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        if (menu != null) {
            menu.layout(left, top, left + mMenuWidth, bottom);
        }
        if (content != null) {
            content.layout(left, top, r - l - getPaddingRight(), bottom);
            // A new size changes the menu's width, so the open position follows it.
            if (changed && !mDragging) {
                content.animate().cancel();
                content.setTranslationX(mOpen ? mMenuWidth : 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev, content);
                break;
            case MotionEvent.ACTION_MOVE:
                return startDragIfHorizontal(ev, content);
            default:
                break;
        }
        return false;
    }

    private void startTouch(MotionEvent ev, View content) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownTranslation = content.getTranslationX();
        // Closed: only a drag from the left edge opens. Open: a drag on the content closes.
        mMayDrag = mOpen ? mDownX >= mDownTranslation : mDownX <= mEdgeSize;
        mDragging = false;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        return mOpen ? dx < 0 : dx > 0;
    }

    /** Starts a drag if this touch may drag and has moved sideways toward the other state. */
    private boolean startDragIfHorizontal(MotionEvent ev, View content) {
        if (mMayDrag && isHorizontalDrag(ev)) {
            mDragging = true;
            content.animate().cancel();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch; keep following it in case it becomes a drag.
                startTouch(ev, content);
                return mMayDrag;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfHorizontal(ev, content);
                }
                if (mDragging) {
                    float x = mDownTranslation + ev.getX() - mDownX;
                    content.setTranslationX(Math.max(0, Math.min(mMenuWidth, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    setOpen(content.getTranslationX() > mMenuWidth / 2f);
                }
                mMayDrag = false;
                return true;
            default:
                return true;
        }
    }
}
