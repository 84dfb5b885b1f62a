/*
 * Draws an on/off switch and routes taps through performClick: with no listener the tap flips
 * mOpened at once, otherwise only the listener's later setOpened call changes the drawing.
 * setOpened redraws only on a real change, and onDraw reads mOpened for both the track colour and
 * the thumb's end.
 */
package com.quavidex.btxinsmart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavidex.btxinsmart.R;

/**
 * An on/off switch: a rounded track with a round thumb at its right end while open.
 * <p>
 * A tap asks the OnStateChangedListener: toggleToOn when the switch is off, toggleToOff when it is
 * on. The listener decides and calls setOpened; the tap itself changes nothing. Without a
 * listener a tap simply flips the switch.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private static final int COLOR_THUMB = Color.WHITE;
    private static final int DEFAULT_WIDTH_DP = 52;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private boolean mOpened;
    private OnStateChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private final int mColorOn;
    private final int mColorOff;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes the view clickable so a tap ends in performClick.
        setClickable(true);
        mColorOn = getResources().getColor(R.color.color_pink);
        mColorOff = getResources().getColor(R.color.switch_off);
    }

    public void setOpened(boolean opened) {
        if (mOpened != opened) {
            mOpened = opened;
            invalidate();
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // Still runs any OnClickListener and the platform's click sound and accessibility event
        // before the switch logic.
        super.performClick();
        if (mListener == null) {
            setOpened(!mOpened);
        } else if (mOpened) {
            mListener.toggleToOff(this);
        } else {
            mListener.toggleToOn(this);
        }
        // The click always counts as handled, whichever branch ran.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 52 by 30 dp unless the parent fixes a size or sets a smaller limit; at
        // density 2 that is 104 by 60 pixels.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding that leaves no room draws nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // A corner radius of half the height makes both ends of the track half circles.
        float radius = h / 2f;
        mTrack.set(left, top, left + w, top + h);
        mPaint.setColor(mOpened ? mColorOn : mColorOff);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        // For h = 60 the thumb radius is 30 - 6 = 24, and its centre sits one radius in from the
        // left end when off or from the right end when on.
        float inset = h / 10f;
        float cx = mOpened ? left + w - radius : left + radius;
        mPaint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
    }
}
