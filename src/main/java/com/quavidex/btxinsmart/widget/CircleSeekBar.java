/*
 * Draws a volume knob as a faint track arc, a coloured progress arc over it and a white thumb at
 * the progress end, and turns touches into values. Drawing and touch share one geometry: centerX
 * and centerY give the centre inside the padding, and angles start at START_ANGLE, measured
 * clockwise from the positive x axis because screen y grows downward. onTouchEvent passes each
 * touch point to trackTo, which sets mProgress, redraws and tells the listener.
 */
package com.quavidex.btxinsmart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob with a value from 0 to 100 (the player's volume). The value runs clockwise along a
 * 270 degree arc that opens at the bottom; dragging on the knob sets it.
 * setProgress only redraws: the listener hears the user's drags alone, so a value set from the
 * system volume does not write the volume back.
 */
public class CircleSeekBar extends View {

    public interface OnCircleSeekBarChangeListener {
        void onProgressChanged(CircleSeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircleSeekBar seekBar, int progress);
    }

    /**
     * 135 degrees points down-left; with a 270 degree sweep the arc ends at 405, that is 45
     * degrees, down-right, leaving the 90 degree gap centred straight down.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    /**
     * Only assigned here, so the divisions by mMax in onDraw and trackTo never see zero.
     */
    private int mMax = 100;
    private int mProgress;
    private OnCircleSeekBarChangeListener mListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final float mStrokeWidth;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokeWidth = 6 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mStrokeWidth);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setColor(Color.parseColor("#66FFFFFF"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#FF4081"));
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnCircleSeekBarChangeListener listener) {
        mListener = listener;
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    /** Sets the value (clamped to 0..100) without calling the listener. */
    public void setProgress(int progress) {
        int value = Math.max(0, Math.min(mMax, progress));
        if (value != mProgress) {
            mProgress = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Leaves 1.5 stroke widths of margin so the thumb, whose radius is that size, stays inside
        // the view; a 100 by 100 view at density 1 gives 50 - 9 = 41.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - mStrokeWidth * 1.5f;
        // Too small a view draws nothing rather than an inverted arc.
        if (radius <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);
        // Float arithmetic, since SWEEP_ANGLE is a float: progress 50 gives a 135 degree sweep and
        // puts the thumb at 270 degrees, the top.
        float sweep = SWEEP_ANGLE * mProgress / mMax;
        canvas.drawArc(mArcRect, START_ANGLE, sweep, false, mProgressPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                mStrokeWidth * 1.5f, mThumbPaint);
    }

    /** The centre of the knob, inside the padding. */
    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the drag over once the knob has the touch.
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is tracked too, so onStopTrackingTouch reports the last value.
                trackTo(event.getX(), event.getY());
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this, mProgress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Turns a touch point into a value; points in the gap at the bottom snap to the nearer end. */
    private void trackTo(float x, float y) {
        float cx = centerX();
        float cy = centerY();
        // atan2 yields -180..180 degrees, clockwise on screen, and the +720 below keeps the
        // remainder positive. Touching straight above the centre gives -90, so fromStart = (-90 -
        // 135 + 720) % 360 = 135 and the value is round(135 / 270 * 100) = 50.
        double degrees = Math.toDegrees(Math.atan2(y - cy, x - cx));
        double fromStart = (degrees - START_ANGLE + 720) % 360;
        int value;
        if (fromStart <= SWEEP_ANGLE) {
            value = (int) Math.round(fromStart / SWEEP_ANGLE * mMax);
        } else {
            // The gap spans fromStart 270..360 with its middle at 315: 285 (a touch at 60 degrees,
            // near the arc's end) snaps to mMax, while a touch straight down gives exactly 315 and
            // snaps to 0.
            value = fromStart < SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? mMax : 0;
        }
        // Repeated positions do not call the listener, and fromUser is always true here.
        if (value != mProgress) {
            mProgress = value;
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(this, mProgress, true);
            }
        }
    }
}
