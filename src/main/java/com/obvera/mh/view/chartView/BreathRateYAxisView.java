/*
 * Draws the fixed vertical axis for the breath-rate chart: a line at x 90 with seven tick marks 90
 * pixels apart, and the labels 5 to 35 to the right of it, with the largest at the top. The
 * default 180 x 720 size and the tick spacing match BreathRateChart's mapping y = 720 - value *
 * 18, so each tick sits at the height of the value its label shows when both views share a top
 * edge.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Describe: 呼吸率 Y轴
 */

public class BreathRateYAxisView extends View {

    private static final String TAG = SleepMonitorNewRingChart.class.getSimpleName();

    private static final String[] SCALE_TEXT = {"5","10","15","20","25","30","35"};//坐标轴刻度
    private static final int Y_SCALE_NUM = 7;
    private static final int SCALE_SPACE = 90;

    private static final int AXIS_WIDTH = 2;
    private static final int AXIS_SCALE_LENGTH = 10;

    private static final int SCALE_TEXT_SIZE = 20;

    private int mWidth;
    private int mHeight;

    private Paint mAxisPaint;
    private Paint mScalePaint;

    public BreathRateYAxisView(Context context) {
        this(context, null);
    }

    public BreathRateYAxisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreathRateYAxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY takes the spec size, AT_MOST caps the 180 x 720 default at the spec size, and
        // any other mode uses the default.
        setMeasuredDimension(resolveMeasure(widthMeasureSpec, mWidth),
                resolveMeasure(heightMeasureSpec, mHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawYAxis(canvas);
        drawYAxisScale(canvas);
        drawScaleText(canvas);
    }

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
        // The axis sits at x 90, leaving the right half of the 180-pixel width for ticks and
        // labels.
        mWidth = 2 * SCALE_SPACE;//刻度值与线的间距 (保留2个刻度的长度)
        mHeight = (Y_SCALE_NUM + 1) * SCALE_SPACE; //8*90 = 720

        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setStrokeWidth(AXIS_WIDTH);
        mAxisPaint.setColor(Color.parseColor("#5071717B"));
        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setTextSize(SCALE_TEXT_SIZE);
        mScalePaint.setColor(Color.GRAY);
    }

    //y轴
    private void drawYAxis(Canvas canvas) {
        float startX = SCALE_SPACE;
        float startY = 0;
        float endX = SCALE_SPACE;
        float endY = SCALE_SPACE * (Y_SCALE_NUM + 1);
        canvas.drawLine(startX, startY, endX, endY, mAxisPaint);
    }

    //y轴刻度
    private void drawYAxisScale(Canvas canvas) {
        for (int i = 0; i < Y_SCALE_NUM; i++) {
            float startX = SCALE_SPACE;
            // Ticks run from y 90 to y 630 and point right from the axis; none is drawn at y 0 or
            // at the bottom, y 720.
            float startY = SCALE_SPACE * (i + 1);
            float endX = startX + AXIS_SCALE_LENGTH;
            float endY = startY;
            canvas.drawLine(startX, startY, endX, endY, mAxisPaint);
        }
    }

    //坐标轴刻度值
    private void drawScaleText(Canvas canvas) {
        float textLength = mScalePaint.measureText(SCALE_TEXT[6]); //我们选择最长的刻度值来定义固定的长度...
        Paint.FontMetrics fontMetrics = mScalePaint.getFontMetrics();
        float textHeight = -(fontMetrics.top) + fontMetrics.bottom;
        int scaleLength = SCALE_TEXT.length;
        for (int i = 0; i < scaleLength; i++) {
            // All labels share one left edge, at 90 plus the width of "35", so they form a fixed
            // column to the right of the axis.
            float startX = SCALE_SPACE + textLength;
            // Adding a quarter of the font height moves each text baseline a little below its
            // tick, so the digits sit roughly level with it. For example, i = 0 draws "35" just
            // under y 90.
            float startY = SCALE_SPACE * (i + 1) + (textHeight / 4);
            //倒序绘制, 最大值在最上面
            canvas.drawText(SCALE_TEXT[scaleLength - i - 1], startX, startY, mScalePaint);
        }
    }
}
