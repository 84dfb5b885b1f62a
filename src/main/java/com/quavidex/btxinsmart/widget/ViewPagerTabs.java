package com.quavidex.btxinsmart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;

/**
 * A scrolling strip of page titles above a ViewPager. Each tab is one title of the pager's
 * adapter (getPageTitle), all tabs have the width given to setPagerWidth, the current tab is
 * selected (its colour comes from the tab layout's selector) and an underline follows the pager
 * while it scrolls. A tap on a tab shows its page.
 * <p>
 * The strip does not listen to the pager itself: the screen that owns the pager forwards its
 * OnPageChangeListener calls to onPageScrolled, onPageSelected and onPageScrollStateChanged.
 */
public class ViewPagerTabs extends HorizontalScrollView {

    private final LinearLayout mTabStrip;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;

    private ViewPager mViewPager;
    private int mTabWidth;
    /** The page the underline starts from and how far (0..1) it has moved towards the next. */
    private int mScrollPosition;
    private float mScrollOffset;
    /** The pager's scroll state, as last forwarded to onPageScrollStateChanged. */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public ViewPagerTabs(Context context) {
        this(context, null);
    }

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(getResources().getColor(R.color.color_pink));
        mIndicatorPaint.setStyle(Paint.Style.FILL);
    }

    /** Width in pixels of every tab; tabs already shown take the new width at once. */
    public void setPagerWidth(int width) {
        mTabWidth = width;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            ViewGroup.LayoutParams lp = tab.getLayoutParams();
            lp.width = width;
            tab.setLayoutParams(lp);
        }
    }

    /** Builds one tab per page of the pager's adapter, which must already be set. */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = (TextView) inflater.inflate(R.layout.item_pager_tab, mTabStrip, false);
            tab.setText(adapter.getPageTitle(i));
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    mTabWidth > 0 ? mTabWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mTabStrip.addView(tab, lp);
        }
        mScrollPosition = viewPager.getCurrentItem();
        mScrollOffset = 0f;
        selectTab(viewPager.getCurrentItem());
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position < 0 || position >= mTabStrip.getChildCount()) {
            return;
        }
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        scrollToTab(position, positionOffset);
        invalidate();
    }

    public void onPageSelected(int position) {
        selectTab(position);
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            // A page chosen without a drag (a tap or setCurrentItem) moves the underline at once.
            mScrollPosition = position;
            mScrollOffset = 0f;
            scrollToTab(position, 0f);
            invalidate();
        }
    }

    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            mScrollPosition = mViewPager.getCurrentItem();
            mScrollOffset = 0f;
            invalidate();
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /** Keeps the tab under the underline in view, centred where the strip allows. */
    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + Math.round(offset * tab.getWidth());
        x -= (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scrollToTab(mScrollPosition, mScrollOffset);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = mTabStrip.getChildAt(mScrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabStrip.getChildAt(mScrollPosition + 1);
        if (next != null && mScrollOffset > 0f) {
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        int bottom = getHeight();
        canvas.drawRect(left, bottom - mIndicatorHeight, right, bottom, mIndicatorPaint);
    }
}
