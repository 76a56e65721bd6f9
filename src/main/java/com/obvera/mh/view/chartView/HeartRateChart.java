/*
 * Draws a heart-rate chart across 24 horizontal steps of 90 px: a baseline at y = 810, tick marks,
 * hour labels and a smoothed curve with a translucent fill beneath it. setData turns the hour
 * array into label strings and the beat counts into pixel points, then measurePath builds a cubic
 * Bezier path and wraps it in a PathMeasure. onDraw draws only the fraction of that path given by
 * drawScale, which startAnimation moves from 0 to 1 by reflection. Until a path has been measured,
 * or after reset clears it, only the axis, ticks and labels are drawn.
 */
package com.obvera.mh.view.chartView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.model.DailyResult;

import java.util.ArrayList;
import java.util.List;

public class HeartRateChart extends View {

    private static final String TAG = SleepMonitorNewRingChart.class.getSimpleName();

    private static final String[] SCALE_TEXT = {"22:00", "00:00", "02:00", "04:00", "06:00", "08:00", "10:00",
            "12:00", "14:00", "16:00", "18:00", "20:00"};
    /**
     * Left offset of the first tick and the first data point; with 24 ticks the baseline runs from
     * 45 to 90 * 24 - 45 = 2115.
     */
    private static final int MARGIN = 45;

    private Paint mAxisPaint;
    private Paint mScalePaint;
    private Paint mCurvePaint;
    private Paint mPointPaint;
    private Paint mShadowAreaPaint;

    private Path mCurvePath;
    private Path mAssistPath;

    private int mWidth;
    private int mHeight;

    private static final int CURVE_WIDTH = 2;
    private static final int AXIS_WIDTH = 2;

    /**
     * One value serves as the pixel gap between ticks, the gap between samples, and the height of
     * each 10 bpm step above 50.
     */
    private static final int SCALE_SPACE = 90;
    private static final int Y_SCALE_NUM = 8;
    private static final int X_SCALE_NUM = 24;
    private static final int BOTTOM_PADDING = -35;

    private static final int AXIS_SCALE_LENGTH = 10;
    private static final int SCALE_TEXT_SIZE = 20;
    private List<String> mScaleTextList;

    private PathMeasure mPathMeasure;
    private List<Point> mPointList = new ArrayList<>();
    private float lineSmoothness = 0.2f;
    /**
     * Y of the baseline at 810, used to close the fill under the curve.
     */
    private float mShadowAreaY;
    private float mShadowAreaX;
    /**
     * Fraction of the curve's length that gets drawn, from 0 to 1; startAnimation animates it.
     */
    private float drawScale = 1f;


    public HeartRateChart(Context context) {
        this(context, null);
    }


    public HeartRateChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public HeartRateChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.chart_bg_color);
        init();
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = resolveMeasure(widthMeasureSpec, mWidth);
        int height = resolveMeasure(heightMeasureSpec, mHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        drawYAxis(canvas);
        drawXAxisScale(canvas);
        drawScaleText(canvas);
        drawCurveLine(canvas);
    }

    public void setPointList(List<Point> pointList) {
        mPointList = pointList;
        measurePath();
        // Remembers the x of the first point so the fill under the curve closes back to where the
        // curve starts; an empty list throws here or in measurePath.
        mShadowAreaX = mPointList.get(0).x;
    }

    /**
     * EXACTLY uses the parent's size, AT_MOST caps the default at the parent's limit, and
     * UNSPECIFIED uses the default.
     */
    public int resolveMeasure(int measureSpec, int defaultSize) {
        int result;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, defaultSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = defaultSize;
                break;

        }
        return result;
    }

    private void init() {
        initScaleTextList();
        // The default width 2160 = 24 * 90 fits all ticks, and the default height 865 leaves room
        // under the 810 baseline for ticks and labels.
        mWidth = 2160;
        mHeight = 865;
        mShadowAreaY = 810;

        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setStrokeWidth(AXIS_WIDTH);
        mAxisPaint.setColor(Color.parseColor("#5071717B"));

        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setTextSize(SCALE_TEXT_SIZE);
        mScalePaint.setColor(Color.GRAY);

        mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurvePaint.setColor(Color.parseColor("#c69c6d"));
        mCurvePaint.setStrokeWidth(CURVE_WIDTH);
        mCurvePaint.setStyle(Paint.Style.STROKE);

        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setColor(Color.parseColor("#c69c6d"));
        mPointPaint.setStyle(Paint.Style.FILL);

        mShadowAreaPaint = new Paint();
        mShadowAreaPaint.setColor(Color.parseColor("#50c69c6d"));
        mShadowAreaPaint.setStyle(Paint.Style.FILL);
    }

    private void drawYAxis(final Canvas canvas) {
        canvas.drawLine(MARGIN, 810, SCALE_SPACE * X_SCALE_NUM - MARGIN, 810, mAxisPaint);
    }

    private void drawXAxisScale(final Canvas canvas) {
        float startX;
        float startY;
        float stopX;
        float stopY;
        for (int i = 0; i < X_SCALE_NUM; i++) {
            startY = 810;
            stopY = startY + AXIS_SCALE_LENGTH;
            startX = MARGIN + SCALE_SPACE * i;
            stopX = startX;
            canvas.drawLine(startX, startY, stopX, stopY, mAxisPaint);
        }
    }

    private void drawScaleText(final Canvas canvas) {
        float startX;
        float startY;
        float textLength = mScalePaint.measureText(mScaleTextList.get(0));
        Paint.FontMetrics fontMetrics = mScalePaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        for (int i = 0; i < mScaleTextList.size(); i++) {
            // Labels sit on every second tick, 180 px apart, and are centred using the width of
            // the first label; this works because every label has the same five characters.
            startX = MARGIN + SCALE_SPACE * 2 * i - textLength / 2;
            startY = AXIS_SCALE_LENGTH + 810 + textHeight;
            canvas.drawText(mScaleTextList.get(i), startX, startY, mScalePaint);
        }
    }

    private void drawCurveLine(final Canvas canvas) {
        // Stays null until data is set, and reset nulls it again, so no curve is drawn then.
        if (mPathMeasure == null) return;
        Path dst = new Path();
        dst.rLineTo(0, 0);
        // For example, a path 1000 px long at drawScale 0.4 draws only its first 400 px.
        float stopD = mPathMeasure.getLength() * drawScale;
        float startD = 0;
        // getSegment returns false for a zero-length segment, as at drawScale 0, so neither the
        // line nor the fill is drawn.
        if (mPathMeasure.getSegment(startD, stopD, dst, true)) {
            canvas.drawPath(dst, mCurvePaint);
            float[] currentPosition = new float[2];
            // The end point of the partial curve gives the right-hand edge of the fill, so the
            // fill grows together with the line.
            mPathMeasure.getPosTan(stopD, currentPosition, null);
            drawShadowArea(canvas, dst, currentPosition);
        }
    }

    private void drawPoint(Canvas canvas, float[] currentPosition) {
        for (Point point : mPointList) {
            if (point.x > currentPosition[0]) {
                break;
            }
            canvas.drawCircle(point.x, point.y, 4, mPointPaint);
        }
    }

    private void drawShadowArea(Canvas canvas, Path dst, float[] currentPosition) {
        // Extends the stroked segment down to the baseline, back along it to the first point's x,
        // and closes the shape. The fill is drawn after the line, so its translucent colour lies
        // over it.
        dst.lineTo(currentPosition[0], mShadowAreaY);
        dst.lineTo(mShadowAreaX, mShadowAreaY);
        dst.close();
        canvas.drawPath(dst, mShadowAreaPaint);
    }

    public void setLineSmoothness(float lineSmoothness) {
        if (lineSmoothness != this.lineSmoothness) {
            this.lineSmoothness = lineSmoothness;
            if (!mPointList.isEmpty()) {
                measurePath();
            }
            postInvalidate();
        }
    }

    public void setDrawScale(float drawScale) {
        this.drawScale = drawScale;
        postInvalidate();
    }

    public void startAnimation(long duration) {
        // ObjectAnimator reaches setDrawScale through the property name "drawScale", and each
        // frame triggers postInvalidate. setAutoCancel makes a new animation on the same target
        // and property cancel one already running.
        ObjectAnimator animator = ObjectAnimator.ofFloat(HeartRateChart.this, "drawScale", 0, 1);
        animator.setDuration(duration);
        animator.setAutoCancel(true);
        animator.start();
    }

    private void measurePath() {
        mCurvePath = new Path();
        mAssistPath = new Path();
        int length = mPointList.size();
        // Needs at least one point; with exactly one, the path is only a moveTo and has zero
        // length.
        mCurvePath.moveTo(mPointList.get(0).x, mPointList.get(0).y);
        for (int i = 0; i < mPointList.size(); i++) {
            if (i != mPointList.size() - 1) {
                Point point1 = new Point();
                Point point2 = new Point();
                Point firstPoint = mPointList.get(i);
                Point nextPoint = mPointList.get(i + 1);
                // Integer division puts the control points at roughly a quarter and three quarters
                // of the gap, keeping each end's y. This makes the curve flat at every sample. For
                // points at x 45 and 135, 90 / 4 = 22 gives 67, and 22 * 3 = 66 gives 111.
                point1.x = firstPoint.x + (nextPoint.x - firstPoint.x) / 4;
                point1.y = firstPoint.y;
                point2.x = firstPoint.x + (nextPoint.x - firstPoint.x) / 4 * 3;
                point2.y = nextPoint.y;
                mCurvePath.cubicTo(point1.x, point1.y, point2.x, point2.y, nextPoint.x,
                        nextPoint.y);
            }
        }
        mPathMeasure = new PathMeasure(mCurvePath, false);
    }

    /**
     * time[0] picks the first hour label, and each entry of num becomes one point, 90 px right of
     * the previous one.
     */
    public void setData(DailyResult.MonitorData heartBeat) {
        setScaleTextList(heartBeat.time);
        setPointList(heartBeat);
        measurePath();
        mShadowAreaX = mPointList.get(0).x;
    }

    private void setScaleTextList(int[] time) {
        mScaleTextList.clear();
        // A start hour of 0 gets its own branch: going through addScaleTextList from 0 to 24 would
        // give 13 labels with "00:00" twice. This branch gives the 12 labels 00, 02, ... 22.
        if (time[0] == 0) {
            mScaleTextList.add("00:00");
            for (int i = 1; i < 24; i++) {
                if (i % 2 == 0) {
                    String timeStr;
                    if (i < 10) {
                        timeStr = "0" + i + ":00";
                    } else {
                        timeStr = i + ":00";
                    }
                    mScaleTextList.add(timeStr);
                }
            }
        } else {
            // Keeps labels with the same parity as the start hour. Start 22 gives 22, "00:00",
            // then 02 through 20; start 21 gives 21, 23, then 01 through 19. Either way there are
            // 12 labels.
            boolean evenHours = time[0] % 2 == 0;
            addScaleTextList(evenHours, time[0], 25);
            addScaleTextList(evenHours, 1, time[0]);
        }
    }

    private void setPointList(DailyResult.MonitorData heartBeat) {
        mPointList.clear();
        for (int i = 0; i < heartBeat.num.length; i++) {
            int pointY = heartBeat.num[i];
            Point point = new Point();
            point.x = MARGIN + SCALE_SPACE * i;
            // Above 50, each bpm is 9 px: 60 maps to 810 - 90 - 90 = 630 and 120 to 90. At or
            // below 50, each bpm is 1.8 px, so 50 maps to 720 from either branch and 0 lands on
            // the baseline.
            if (pointY > 50) {
                point.y = 810 - SCALE_SPACE - (pointY - 50) * 9;
            } else {
                point.y = (int) (810 - pointY * 1.8f);
            }
            mPointList.add(point);
        }
    }

    private void addScaleTextList(boolean evenHours, int start, int stop) {
        for (int i = start; i < stop; i++) {
            if (evenHours) {
                if (i % 2 == 0) {
                    String s;
                    if (i < 10) {
                        s = "0" + i + ":00";
                    } else {
                        s = i + ":00";
                    }
                    // Hour 24 is shown as midnight.
                    if (i == 24){
                        s = "00:00";
                    }
                    mScaleTextList.add(s);
                }
            } else {
                if (i % 2 != 0) {
                    String s;
                    if (i < 10) {
                        s = "0" + i + ":00";
                    } else {
                        s = i + ":00";
                    }
                    if (i == 24){
                        s = "00:00";
                    }
                    mScaleTextList.add(s);
                }
            }
        }
    }

    private void initScaleTextList() {
        mScaleTextList = new ArrayList<>();
        for (int i = 0; i < SCALE_TEXT.length; i++) {
            mScaleTextList.add(SCALE_TEXT[i]);
        }
    }

    public void reset(){
        mPathMeasure = null;
        postInvalidate();
    }

}
