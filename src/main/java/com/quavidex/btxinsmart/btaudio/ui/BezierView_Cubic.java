/*
 * Draws a ten-band equalizer made of horizontal guide lines, ten draggable dots joined by straight
 * segments with a filled area beneath, and a frequency label under each dot. Each band value is a
 * fraction from 0 to 1, and getY maps it to a y pixel between REGION_HIGHT and height. onDraw
 * creates the points on the first draw and, in mode 1, writes the dot positions back into the
 * editable row EQ[1]. Dragging a dot clamps its y, switches to mode 1 and notifies the listener.
 * setMode, reset and onShow load preset or saved values into EQ.
 */
package com.quavidex.btxinsmart.btaudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quavidex.btxinsmart.btaudi.utils.DensityUtil;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class BezierView_Cubic extends View {
    // 中间模式，如果移动点则变为手动模式
    private int mode = 0;
    // / 圆点半径
    private int radius = 20;
    // / 区域宽度
    private int REGION_WIDTH = 80;
    // / 区域高度
    private int REGION_HIGHT = 172;
    private int REGION_WIDTH_FI = 40;
    // / 手指可触动像素
    private int FINGER_RECT_SIZE = 40;
    // / 控制点数量
    private int controlNum = 10;

    /**
     * Labels are drawn under the points from left to right, and onDraw indexes this array by
     * point, so it needs at least controlNum entries.
     */
    private String[] text = {"32", "64", "125", "250", "500", "1K", "2K", "4K", "8K", "16K"};

    // 圆点画笔
    private Paint mPaintCircle;
    // 线画笔
    private Paint mPaintLine;
    // 填充画笔
    private Paint mPaintFull;
    private int mHeightSubPadding;

    /**
     * Each value is a fraction of the drag range: 0 puts the dot at REGION_HIGHT (top), 1 puts it
     * at height (bottom), and 0.5 puts it midway.
     */
    private double[] EQclose = {0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5};

    private double[] EQreset = {0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5};

    private double[] EQedit = {0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5};

    private double[] EQlx = {0.4, 0.45, 0.5, 0.55, 0.6, 0.6, 0.55, 0.5, 0.45, 0.4};

    private double[] EQjs = {0.5, 0.5, 0.5, 0.334, 0.334, 0.334, 0.5, 0.4, 0.37, 0.334};

    private double[] EQdz = {0.35, 0.38, 0.5, 0.66, 0.63, 0.5, 0.28, 0.23, 0.23, 0.25};

    private double[] EQyg = {0.3, 0.35, 0.6, 0.3, 0.55, 0.45, 0.33, 0.3, 0.26, 0.26};

    // 各模式的EQ，下标1为手动编辑模式
    private double[][] EQ = {EQclose, EQedit, EQlx, EQjs, EQdz, EQyg};

    /**
     * 当前拖动的控制点
     */
    private PointF mCurPoint;
    /**
     * 控制点集合
     */
    private ArrayList<PointF> pointFs;

    /**
     * Bottom of the drag range in pixels, recomputed on every draw as canvas height minus
     * mHeightSubPadding; the touch clamp also reads it.
     */
    private int height;
    /**
     * Pixel span of the drag range (height minus REGION_HIGHT), by which getY scales band values.
     */
    private int subheight;
    private int mHeightPadding;
    private int mSubHeight;

    public BezierView_Cubic(Context context) {
        super(context);
    }

    /**
     * Converts the sizes from dp to pixels, replacing the field defaults, so the geometry follows
     * screen density.
     */
    public BezierView_Cubic(Context context, AttributeSet attrs) {
        super(context, attrs);
        int mTextSize = DensityUtil.DipToPixels(context, 11);

        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.WHITE);
        mPaintCircle.setTextSize(mTextSize);

        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStrokeWidth(2);
        mPaintLine.setColor(0x4DFFFFFF);
        mPaintLine.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaintFull = new Paint();
        mPaintFull.setStyle(Paint.Style.FILL);
        mPaintFull.setColor(0x80D08585);
        // 绘图区域高度
        REGION_HIGHT = DensityUtil.DipToPixels(context, 33);
        // 绘图区域宽度
        REGION_WIDTH = DensityUtil.DipToPixels(context, 26);
        mHeightPadding = DensityUtil.DipToPixels(context, 5);
        mSubHeight = DensityUtil.DipToPixels(context, 23);
        mHeightSubPadding = DensityUtil.DipToPixels(context, 30);
        radius = DensityUtil.DipToPixels(context, 7);
    }

    /**
     * Moves each existing point to the preset row EQ[mode], so mode must be a row index from 0 to
     * 5. Before the first draw pointFs is null, so only the mode is stored and onDraw places the
     * points from it later.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (pointFs != null) {
            for (int i = 0; i < controlNum; i++) {
                Log.e("cxj", "EQ[mode][i]" + EQ[mode][i]);
                pointFs.get(i).y = getY(EQ[mode][i]);
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Baseline for the frequency labels, mHeightPadding above the bottom edge.
        int heightText = canvas.getHeight() - mHeightPadding;

        // 背景线
        height = (canvas.getHeight()) - mHeightSubPadding;
        // 根据高度计算控制区域
        subheight = height - REGION_HIGHT;
        int width = canvas.getWidth();
        // A guide line is drawn at each multiple of mSubHeight up to height, except those above
        // REGION_HIGHT; with mSubHeight 23 px and REGION_HIGHT 33 px, y 23 is skipped and lines
        // start at y 46.
        for (int i = 1; i <= height / mSubHeight; i++) {
            if (mSubHeight * i >= REGION_HIGHT) {
                canvas.drawLine(REGION_WIDTH / 2, mSubHeight * i, width
                        - (REGION_WIDTH + radius) / 2, mSubHeight * i,
                        mPaintLine);

            }
        }
        // Points are built only once, on the first draw, because x needs the canvas width and y
        // needs subheight; later draws never change their x.
        if (pointFs == null) {
            // 初始化控制点坐标的集合
            pointFs = new ArrayList<>();
            for (int i = 0; i < controlNum; i++) {
                // Spaces the points evenly: the first sits at REGION_WIDTH/2 and each next one
                // (width − REGION_WIDTH)/9 further on, 9 being the gaps between ten points. For
                // example, width 1080 and REGION_WIDTH 26 give x 13 with an integer step of 117.
                pointFs.add(new PointF(REGION_WIDTH / 2 + ((width -
                        REGION_WIDTH)/9) * i, getY(EQ[mode][i])));
            }
        }

        for (int i = 0; i < pointFs.size(); i++) {

            if (i < pointFs.size() - 1) {
                // Each segment draws the connecting line plus a four-sided shape from the baseline
                // height up to both points, filling the area under the curve.
                Path path = new Path();
                canvas.drawLine(pointFs.get(i).x, pointFs.get(i).y,
                        pointFs.get(i + 1).x, pointFs.get(i + 1).y, mPaintLine);
                path.moveTo(pointFs.get(i).x, height);
                path.lineTo(pointFs.get(i).x, pointFs.get(i).y);
                path.lineTo(pointFs.get(i + 1).x, pointFs.get(i + 1).y);
                path.lineTo(pointFs.get(i + 1).x, height);
                canvas.drawPath(path, mPaintFull);
            }
        }
        for (int i = 0; i < controlNum; i++) {
            if (mode == 1) {
                // In manual mode the dot's y is turned back into a fraction, the inverse of getY,
                // so EQ[1] follows the dots after each redraw; for example, y = REGION_HIGHT +
                // subheight/4 gives 0.25.
                EQ[mode][i] = ((pointFs.get(i).y - REGION_HIGHT)) / subheight;
            }
            canvas.drawCircle(pointFs.get(i).x, pointFs.get(i).y, radius,
                    mPaintCircle);
            // Centres each label under its dot by subtracting half the measured text width.
            canvas.drawText(text[i], pointFs.get(i).x
                            - mPaintCircle.measureText(text[i]) / 2, heightText,
                    mPaintCircle);
        }

    }

    /**
     * Maps a fraction to pixels, with 0 giving REGION_HIGHT and 1 giving height; it uses subheight
     * from the last draw, which is 0 before the first onDraw.
     */
    private float getY(double value) {
        return (float) (REGION_HIGHT + subheight * value);
    }

    /**
     * 获取合法触摸区域内的控制点
     */
    private PointF getLegalControlPoint(float x, float y) {

        // Returns the first point in list order whose hit box contains the touch, or null; because
        // the list runs left to right, overlapping boxes favour the left point.
        for (PointF point : pointFs) {
            if (isLegalTouchRegionpoint(x, y, point.x, point.y)) {
                return point;
            }
        }
        return null;
    }

    /**
     * 判断触摸的区间是否合法
     */
    private boolean isLegalTouchRegionpoint(float curTouchX, float curTouchY,
                                            float curPointX, float curPointY) {

        // The hit box is an inclusive square 4 × radius wide, centred on the point, so it is
        // larger than the drawn dot.
        if (curPointX - radius * 2 <= curTouchX
                && curPointX + radius * 2 >= curTouchX
                && curPointY - radius * 2 <= curTouchY
                && curPointY + radius * 2 >= curTouchY) {
            return true;
        }
        return false;
    }

    /**
     * 触摸事件 功能：可上下拖动控制点
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                float curTouchX = event.getX();
                float curTouchY = event.getY();

                // A point already held keeps priority until ACTION_UP or ACTION_CANCEL clears it.
                if (mCurPoint == null) {
                    mCurPoint = getLegalControlPoint(curTouchX, curTouchY);
                }

                getParent().requestDisallowInterceptTouchEvent(false);

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                mCurPoint = null;
                break;

            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();

                if (mCurPoint != null) {
                    // While a point is held, the parent is told not to intercept, so a surrounding
                    // scroller cannot take over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    // Clamps the point to [REGION_HIGHT, height]; a finger dragged above the view
                    // snaps the dot to REGION_HIGHT.
                    if (moveY <= height && moveY >= REGION_HIGHT) {
                        mCurPoint.y = moveY;
                    } else if (moveY >= height) {
                        mCurPoint.y = height;
                    } else if (moveY <= REGION_HIGHT) {
                        mCurPoint.y = REGION_HIGHT;
                    }
                    // Any drag switches to manual mode, and the next onDraw copies the new
                    // position into EQ[1].
                    mode = 1;
                    onModeChangeListener.ModeChange(1);

                    invalidate();

                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            default:
                break;
        }
        // Returning true for every action keeps MOVE and UP events coming to this view for the
        // whole gesture.
        return true;
    }

    public interface OnModeChangeListener {
        void ModeChange(int mode);
    }

    private OnModeChangeListener onModeChangeListener;

    /**
     * Fills the manual row with neutral values, then switches to manual mode, which moves the dots
     * and redraws.
     */
    public void reset() {
        setEdit(EQreset);
        setMode(1);
    }

    /**
     * Copies into the manual row; a source longer than the row throws, and a shorter one leaves
     * the remaining bands unchanged.
     */
    private void setEdit(double[] source) {
        for (int i = 0; i < source.length; i++) {
            EQ[1][i] = source[i];
        }
    }

    /**
     * When shown, loads saved values into the manual row without moving the dots; when hidden,
     * saves the manual row, which onDraw keeps in step with dragged dots.
     */
    public void onShow(boolean isShow) {
        if (isShow) {
            setEdit(SharePreferecnceUtil.getSpEq());
        } else {
            SharePreferecnceUtil.setSpEq(EQ[1]);
        }
    }

    public void setOnModeChangeListener(OnModeChangeListener listener) {
        this.onModeChangeListener = listener;
    }
}
