/*
 * Draws a fixed vertical bpm axis beside the chart: a line at x = 90 from y = 0 to 810, eight
 * ticks pointing right, and labels 50 to 120. The ticks sit at y = 90 through 720, so 120 is at
 * the top and 50 at the bottom. The view holds no data; it draws the same picture every time.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HeartRateYAxisView extends View {

    private static final String TAG = SleepMonitorNewRingChart.class.getSimpleName();

    private static final String[] SCALE_TEXT = {"50", "60", "70", "80", "90", "100", "110", "120"};

    private Paint mAxisPaint;
    private Paint mScalePaint;


    private int mWidth;
    private int mHeight;

    private static final int AXIS_WIDTH = 2;

    private static final int SCALE_SPACE = 90;
    private static final int Y_SCALE_NUM = 8;

    private static final int AXIS_SCALE_LENGTH = 10;
    private static final int SCALE_TEXT_SIZE = 20;



    public HeartRateYAxisView(Context context) {
        this(context, null);
    }


    public HeartRateYAxisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public HeartRateYAxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        drawYAxisScale(canvas);
        drawScaleText(canvas);
    }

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
        // Default size used by resolveMeasure when the parent does not force one: 180 px wide,
        // tall enough for the 810 px axis line.
        mWidth = 180;
        mHeight = 810;

        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setStrokeWidth(AXIS_WIDTH);
        mAxisPaint.setColor(Color.parseColor("#5071717B"));

        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setTextSize(SCALE_TEXT_SIZE);
        mScalePaint.setColor(Color.GRAY);


    }

    private void drawYAxis(final Canvas canvas) {
        canvas.drawLine(SCALE_SPACE, 0, SCALE_SPACE, 810, mAxisPaint);
    }

    private void drawYAxisScale(final Canvas canvas) {
        float startX;
        float startY;
        float stopX;
        float stopY;
        for (int i = 0; i < Y_SCALE_NUM; i++) {
            // Ticks are spaced 90 px apart, starting at y = 90 for i = 0 and ending at 720 for i =
            // 7.
            startY = SCALE_SPACE * (i + 1);
            stopY = startY;
            startX = SCALE_SPACE;
            stopX = startX + AXIS_SCALE_LENGTH;

            canvas.drawLine(startX, startY, stopX, stopY, mAxisPaint);
        }
    }

    private void drawScaleText(final Canvas canvas) {
        float startX;
        float startY;
        float textLength = mScalePaint.measureText(SCALE_TEXT[0]);
        Paint.FontMetrics fontMetrics = mScalePaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        for (int i = 0; i < SCALE_TEXT.length; i++) {
            // Every label starts one label-width right of the axis line, measured with "50", so
            // there is a gap after the 10 px ticks.
            startX = SCALE_SPACE + textLength;
            // Moving the baseline down a quarter of the text height roughly centres each label on
            // its tick.
            startY = SCALE_SPACE * (i + 1) + textHeight / 4f;
            // Labels are read in reverse so "120" lands on the top tick at 90 and "50" on the
            // bottom tick at 720.
            canvas.drawText(SCALE_TEXT[SCALE_TEXT.length - i - 1], startX, startY, mScalePaint);
        }
    }

}
