/*
 * Draws a breath-rate curve over a fixed 24-slot time axis. setData turns a MonitorData sample
 * array into canvas points, rebuilds a smoothed Bezier path and relabels the hour axis. onDraw
 * then paints the baseline, tick marks, hour labels and the curve, with a filled area beneath it.
 * The curve is revealed by drawScale, a 0 to 1 fraction of the path length that startAnimation
 * drives through setDrawScale, so data must be set before the reveal runs. All coordinates are
 * fixed pixels on a 90-pixel grid with a 45-pixel left margin and a baseline at y 720, which
 * BreathRateYAxisView's labels mirror.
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

/**
 * Describe: 呼吸率图表视图
 */

public class BreathRateChart extends View {

    private static final String TAG = SleepMonitorNewRingChart.class.getSimpleName();

    /**
     * Hour labels drawn under every second tick. setScaleTextList replaces them, and the list must
     * hold at least SCALE_TEXT.length (12) entries because drawScaleText reads indexes 0 to 11.
     */
    private List<String> mScaleTextList; //x轴刻度待显示字符集合
    private static final String[] SCALE_TEXT = {"22:00", "00:00", "02:00", "04:00", "06:00",
            "08:00", "10:00", "12:00", "14:00", "16:00",
            "18:00", "20:00",
    };//坐标轴刻度
    private static final int X_SCALE_NUM = 24; //x轴刻度个数
    private static final int Y_SCALE_NUM = 7; //y轴刻度个数
    /**
     * Pixel distance between adjacent ticks and between adjacent data points; together with
     * Y_SCALE_NUM it fixes the baseline at 90 * 8 = 720.
     */
    private static final int SCALE_SPACE = 90; //坐标轴刻度之间的间隔

    private static final int AXIS_WIDTH = 2; //坐标轴宽度
    private static final int AXIS_SCALE_LENGTH = 10; //坐标轴刻度长度

    private static final int SCALE_TEXT_SIZE = 20; //坐标轴刻度文字大小

    private static final int MARGIN = 45; //左右间隙
    private static final int CURVE_WIDTH = 2; //曲线宽度

    private static final int BOTTOM_PADDING = -35; //底部间隙

    private int mWidth;
    private int mHeight;

    private Paint mAxisPaint;
    private Paint mScalePaint;
    private Paint mCurvePaint;
    private Paint mPointPaint;

    private Path mCurvePath;
    private PathMeasure mPathMeasure;

    private List<Point> mPointList = new ArrayList<>();
    private float lineSmoothness = 0.2f;

    private Path mAssistPath;
    /**
     * Baseline y that the shaded area closes down to; it equals the axis line's y of 720.
     */
    private float mShadowAreaY;

    /**
     * x of the first point, where the shaded area's bottom edge returns before the path closes.
     */
    private float mShadowAreaX;
    private Paint mShadowAreaPaint;
    /**
     * Fraction of the path length that is drawn, from 0 for nothing to 1 for the whole curve.
     */
    private float drawScale = 1f;


    public BreathRateChart(Context context) {
        this(context, null);
    }

    public BreathRateChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreathRateChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.chart_bg_color);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 2160 x 775 unless the parent fixes it. For example, wrap_content in
        // a 1080-wide parent gives AT_MOST 1080 and a width of min(1080, 2160) = 1080, so the
        // right part of the chart is clipped.
        setMeasuredDimension(resolveMeasure(widthMeasureSpec, mWidth),
                resolveMeasure(heightMeasureSpec, mHeight));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Axes and labels are drawn first so the curve and its shading sit on top of them.
        drawYAxis(canvas);
        drawXAxisScale(canvas);
        drawScaleText(canvas);
        drawCurveLine(canvas);
    }

    /**
     * This overload keeps the caller's list itself, so a later setData clears and refills that
     * same list. The list must be non-empty because the first point is read.
     */
    public void setPointList(List<Point> pointList) {
        mPointList = pointList;
        measurePath();
        mShadowAreaX = mPointList.get(0).x;
    }


    /**
     * EXACTLY uses the spec size, AT_MOST caps defSize at the spec size, and UNSPECIFIED or any
     * other mode uses defSize.
     */
    public int resolveMeasure(int measureSpec, int defSize) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, defSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = defSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                result = defSize;
                break;
        }
        return result;
    }

    private void init() {
        initScaleTextList();

        // The 24 ticks span x 45 to 45 + 23 * 90 = 2115, and the extra 45 pixels after the last
        // tick give 2160. A height of 775 leaves room below the 720 baseline for the 10-pixel
        // ticks and the labels.
        mWidth = 2160; //最后留空(大约空半个刻度位置)
        mHeight = 775;
        mShadowAreaY = 720.0f;

        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setStrokeWidth(AXIS_WIDTH);
        mAxisPaint.setColor(Color.parseColor("#5071717B"));

        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setTextSize(SCALE_TEXT_SIZE);
        mScalePaint.setColor(Color.GRAY);

        mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurvePaint.setColor(Color.parseColor("#9da94f"));
        mCurvePaint.setStrokeWidth(CURVE_WIDTH);
        mCurvePaint.setStyle(Paint.Style.STROKE);

        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setColor(Color.parseColor("#9da94f"));
        mPointPaint.setStyle(Paint.Style.FILL);

        mShadowAreaPaint = new Paint();
        mShadowAreaPaint.setColor(Color.parseColor("#5088a80d"));
        mShadowAreaPaint.setStyle(Paint.Style.FILL);
    }

    //底部横轴线
    private void drawYAxis(Canvas canvas) {
        // The line runs from the first tick at x 45 to the last at x 2115, at the same y 720 as
        // the tick tops and the bottom edge of the shading.
        canvas.drawLine(45.0f, 720.0f, 2115.0f, 720.0f, mAxisPaint);
    }

    //x轴刻度
    private void drawXAxisScale(Canvas canvas) {
        for (int i = 0; i < X_SCALE_NUM; i++) {
            //从左至右画刻度短线
            float startY = SCALE_SPACE * (Y_SCALE_NUM + 1);
            float endY = startY + AXIS_SCALE_LENGTH;
            float startX = (i * SCALE_SPACE) + MARGIN;
            float endX = startX;
            canvas.drawLine(startX, startY, endX, endY, mAxisPaint);
        }
    }

    //坐标轴刻度值
    private void drawScaleText(Canvas canvas) {

        float textLength = mScalePaint.measureText(mScaleTextList.get(0));
        Paint.FontMetrics fontMetrics = mScalePaint.getFontMetrics();
        float textHeight = -(fontMetrics.top) + fontMetrics.bottom;

        for (int i = 0; i < SCALE_TEXT.length; i++) {
            // Labels go on every second tick, 180 pixels apart, each shifted left by half the
            // first label's width. For example, label 3 is centred on x = 3 * 180 + 45 = 585.
            float startX = (i * SCALE_SPACE * 2) + MARGIN - textLength / 2;
            // The text baseline sits one full font height below the tick ends, at 730 +
            // textHeight.
            float startY = SCALE_SPACE * (Y_SCALE_NUM + 1) + AXIS_SCALE_LENGTH + textHeight;
            canvas.drawText(mScaleTextList.get(i), startX, startY, mScalePaint);
        }
    }

    //绘制曲线, 主要绘制闭合后的内容...
    private void drawCurveLine(Canvas canvas) {
        if (mPathMeasure != null) {
            Path dst = new Path();
            //加了一小段内容
            dst.rLineTo(0.0f, 0.0f);
            float length = mPathMeasure.getLength();

            //调整动画
            float drawLength = length * drawScale;
            //路径裁剪
            boolean segment = mPathMeasure.getSegment(0, drawLength, dst, true);
            if (segment) {
                canvas.drawPath(dst, mCurvePaint);
                float[] pos = new float[2];
                // The position at drawLength is the current tip of the curve, where the right edge
                // of the shading drops to the baseline.
                mPathMeasure.getPosTan(drawLength, pos, null);
                // Shading is added to dst after dst has been stroked, so the closing edges down to
                // the baseline are filled but never outlined.
                drawShadowArea(canvas, dst, pos);
            }
        }
    }

    private void drawPoint(Canvas canvas, float[] pos) {
        for (Point point : mPointList) {
            if (point.x > pos[0]) {
                break;
            }
            canvas.drawCircle(point.x, point.y, CURVE_WIDTH * 2, mPointPaint);
        }
    }

    //细节阴影效果
    private void drawShadowArea(Canvas canvas, Path path, float[] pos) {
        // The path goes straight down from the tip to y 720, back along the baseline to the first
        // point's x, and close() rises to the curve start, enclosing the region under the drawn
        // curve.
        path.lineTo(pos[0], mShadowAreaY);
        path.lineTo(mShadowAreaX, mShadowAreaY);
        path.close();
        canvas.drawPath(path, mShadowAreaPaint);
    }

    public void setLineSmoothness(float lineSmoothness) {
        // The path is rebuilt only when points exist, since measurePath reads the first point;
        // passing the current value does nothing.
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

    //设置动画
    public void startAnimation(long duration) {
        // The animator reaches setDrawScale through the property name "drawScale", so that setter
        // must keep its name. Animating 0 to 1 reveals the curve from left to right over duration
        // milliseconds.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(this, "drawScale", 0.0f, 1.0f);
        scaleAnimator.setDuration(duration);
        // Starting a new reveal cancels any running animator on this property, so two animators
        // never drive drawScale at once.
        scaleAnimator.setAutoCancel(true);
        scaleAnimator.start();
    }

    //根据数据点生成曲线路径
    private void measurePath() {
        // Both the path and the PathMeasure are recreated on each call, so points from earlier
        // data never remain.
        mCurvePath = new Path();
        mAssistPath = new Path();

        int pointSize = mPointList.size();
        mCurvePath.moveTo(mPointList.get(0).x, mPointList.get(0).y);

        // The loop runs size - 1 times and joins each point to the next one.
        for (int i = 0; i < mPointList.size() && i != mPointList.size() - 1; i++) {
            Point point1 = new Point();
            Point point2 = new Point();
            Point start = mPointList.get(i);
            Point end  = mPointList.get(i + 1);
            // Control points sit at a quarter and three quarters of the x gap, holding first the
            // start's y and then the end's y, so the curve is flat at every data point. With a
            // 90-pixel gap, integer division gives 90 / 4 = 22, placing the controls at start.x +
            // 22 and start.x + 66.
            point1.x = start.x + (end.x - start.x) / 4;
            point1.y = start.y;
            point2.x = start.x + ((end.x - start.x) / 4) * 3;
            point2.y = end.y;
            mCurvePath.cubicTo(point1.x, point1.y, point2.x, point2.y, end.x, end.y);
        }

        mPathMeasure = new PathMeasure(mCurvePath, false);
    }

    //设置数据
    public void setData(DailyResult.MonitorData breath) {
        // Order matters: the points must be filled before measurePath reads them, and the shading
        // anchor comes from the new first point. Nothing here invalidates the view; the redraw
        // comes from setDrawScale or startAnimation.
        setScaleTextList(breath.time);
        setPointList(breath);
        measurePath();
        mShadowAreaX = mPointList.get(0).x;
    }

    private void setScaleTextList(int[] time) {
        mScaleTextList.clear();
        //如果是0点开始, 那么就是每个双数
        //其他情况, 按起始整点的奇偶显示, 并在24点后回到1点
        if (time[0] == 0) {
            mScaleTextList.add("00:00");
            for (int i = 1; i < 24; i++) {
                if (i % 2 == 0) {
                    String timeNow = i < 10 ? "0" + i + ":00" : i + ":00";
                    mScaleTextList.add(timeNow);
                }
            }
        } else {
            // Labels keep the parity of time[0], listing time[0] to 24 (with 24 shown as 00:00)
            // and then wrapping to 1 through time[0] - 1. For example, a start of 22 gives 22:00,
            // 00:00, 02:00 … 20:00, twelve labels in all.
            boolean evenHours = time[0] % 2 == 0;
            addScaleTextList(evenHours, time[0], 25);
            addScaleTextList(evenHours, 1, time[0]);
        }
    }

    private void setPointList(DailyResult.MonitorData breath) {
        mPointList.clear();
        for (int i = 0; i < breath.num.length; i++) {
            int value = breath.num[i];
            Point point = new Point();
            point.x = (i * SCALE_SPACE) + MARGIN;
            // Each breath unit is 90 / 5 = 18 pixels above the 720 baseline, so a value of 20
            // lands at y 360 and 35 at y 90. x follows the tick grid, so sample i sits on tick i.
            point.y = (SCALE_SPACE * (Y_SCALE_NUM + 1)) - (value * (SCALE_SPACE / 5));
            mPointList.add(point);
        }
    }

    private void addScaleTextList(boolean evenHours, int start, int end) {
        for (int i = start; i < end; i++) {
            if (evenHours) {
                //偶数整点
                if (i % 2 == 0) {
                    String time = i < 10 ? "0" + i + ":00" : i + ":00";
                    if (i == 24) {
                        time = "00:00";
                    }
                    mScaleTextList.add(time);
                }
            } else {
                //奇数整点
                if (i % 2 != 0) {
                    String time = i < 10 ? "0" + i + ":00" : i + ":00";
                    if (i == 24) {
                        time = "00:00";
                    }
                    mScaleTextList.add(time);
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

    //清空曲线并重绘
    public void reset() {
        // Dropping the measure makes drawCurveLine skip the curve and the shading; the axes and
        // labels still draw, and the point list is kept.
        mPathMeasure = null;
        postInvalidate();
    }

}
