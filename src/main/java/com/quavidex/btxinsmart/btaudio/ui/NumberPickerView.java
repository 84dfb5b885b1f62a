/*
 * Draws up to three rows, one row height apart: the chosen value in white and larger text, and its
 * neighbours in grey. Touch handling turns a drag into a value measured from the press point, or a
 * tap in the upper or lower third into one step. Every change made by the user goes through
 * changeTo, which clamps it, redraws, and tells the listener only when the value really changed.
 * setValue and setMaxValue clamp and redraw without telling the listener.
 */
package com.quavidex.btxinsmart.btaudio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.btaudi.utils.DensityUtil;

/**
 * A vertical picker of one value from 0 to the maximum value, each value shown by its text from the
 * layout attribute npvTexts. The chosen text sits in the middle, its neighbours above and below.
 * Dragging moves one value per row height; a tap on the upper or lower row steps to it. Only a
 * change by the user reaches the listener, setValue does not.
 */
public class NumberPickerView extends View {

    /**
     * Receives the value before and after each change made by the user. It is never called for a
     * change made through setValue or setMaxValue.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private CharSequence[] mTexts;
    private int mMaxValue;
    private int mValue;
    private OnValueChangeListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40dp in pixels. At density 2 this is 80px, and it is both the drawing step and the drag
     * distance for one value.
     */
    private final int mRowHeight;
    /**
     * A move must exceed this many pixels before a press counts as a drag rather than a tap.
     */
    private final int mTouchSlop;
    /**
     * The press's Y position and value are kept so each move is measured from the press, not from
     * the previous move.
     */
    private float mDownY;
    private int mDownValue;
    private boolean mDragged;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView);
        mTexts = a.getTextArray(R.styleable.NumberPickerView_npvTexts);
        a.recycle();
        if (mTexts == null) {
            mTexts = new CharSequence[0];
        }
        // With no texts the only value is 0. With five texts the values run from 0 to 4.
        mMaxValue = Math.max(0, mTexts.length - 1);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(DensityUtil.DipToPixels(context, 15));
        mPaint.setColor(Color.GRAY);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setTextSize(DensityUtil.DipToPixels(context, 20));
        mSelectedPaint.setColor(Color.WHITE);
        mRowHeight = DensityUtil.DipToPixels(context, 40);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaxValue(int maxValue) {
        // A negative maximum becomes 0. A current value above the new maximum is cut down to it
        // without calling the listener.
        mMaxValue = Math.max(0, maxValue);
        if (mValue > mMaxValue) {
            mValue = mMaxValue;
        }
        invalidate();
    }

    public void setValue(int value) {
        // With a maximum of 4, setValue(7) gives 4 and setValue(-2) gives 0.
        mValue = clamp(value);
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(mMaxValue, value));
    }

    private CharSequence textOf(int value) {
        // A value past the end of the texts, which is possible once setMaxValue raises the
        // maximum, is drawn as its number.
        return value < mTexts.length ? mTexts[value] : String.valueOf(value);
    }

    /** A change made by the user: shown, then reported. */
    private void changeTo(int value) {
        int newVal = clamp(value);
        // An unchanged result, such as dragging further past either end, causes neither a redraw
        // nor a callback.
        if (newVal != mValue) {
            int oldVal = mValue;
            mValue = newVal;
            invalidate();
            if (mListener != null) {
                mListener.onValueChange(this, oldVal, newVal);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for three rows plus vertical padding. resolveSize keeps to an exact height from the
        // parent or caps the request at an at-most limit.
        int height = resolveSize(mRowHeight * 3 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int offset = -1; offset <= 1; offset++) {
            int value = mValue + offset;
            // The neighbours are skipped at the ends, so at value 0 nothing is drawn above the
            // chosen row.
            if (value < 0 || value > mMaxValue) {
                continue;
            }
            Paint paint = offset == 0 ? mSelectedPaint : mPaint;
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down by half the text height. This centres each text on its row's middle.
            float baseline = centerY + offset * mRowHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(textOf(value).toString(), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownValue = mValue;
                mDragged = false;
                // Keeps a scrolling parent from taking the gesture while the picker is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves up, which raises the value. With 80px rows,
                // moving up 170px gives 170/80 = 2.125, truncated to 2, so the value becomes the
                // press value plus 2.
                float dy = mDownY - event.getY();
                if (Math.abs(dy) > mTouchSlop) {
                    // Once past the slop, the press stays a drag until it ends, even if the finger
                    // returns near its starting point.
                    mDragged = true;
                }
                if (mDragged) {
                    changeTo(mDownValue + (int) (dy / mRowHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (!mDragged) {
                    // A tap in the upper third steps to the value shown above (value - 1). A tap
                    // in the lower third steps to the one below (value + 1). A tap in the middle
                    // third changes nothing.
                    float third = getHeight() / 3f;
                    if (event.getY() < third) {
                        changeTo(mValue - 1);
                    } else if (event.getY() > third * 2) {
                        changeTo(mValue + 1);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps whatever value the last move set; it does not return
                // to the press value.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
