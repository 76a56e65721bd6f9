/*
 * Draws the fixed hour labels from 0h to 12h for the month chart's vertical axis, in a 90 px-wide,
 * 720 px-tall column. The 90 px spacing and 720 px height match the chart's grid, so each label
 * lines up with a height on the chart's curves.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MonthReportYAxisView extends View {
    private static final String TAG = MonthReportYAxisView.class.getSimpleName();

    private int mWidth;
    private int mHeight;

    private Paint mScalePaint;

    /**
     * Listed from low to high; drawScaleText reads them in reverse so that 12h is at the top.
     */
    private static final String[] SCALE_TEXT = {"0h", "2h", "4h", "6h", "8h", "10h", "12h"};
    private static final int Y_SCALE_NUM = 7;
    private static final int SCALE_SPACE = 90;
    private static final int SCALE_TEXT_SIZE = 20;
    private static final int AXIS_WIDTH = 2;
    private static final int MARGIN_LEFT = 25;

    public MonthReportYAxisView(Context context){
        this(context, null);
    }

    public MonthReportYAxisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthReportYAxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveMeasure(widthMeasureSpec, mWidth),
                resolveMeasure(heightMeasureSpec, mHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleText(canvas);
    }

    public int resolveMeasure(int measureSpec, int defaultSize) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, defaultSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                result = defaultSize;
                break;
        }
        return result;
    }

    private void init() {
        // The preferred size: one 90 px column wide and the chart's full 720 px tall.
        mWidth = SCALE_SPACE;
        mHeight = 720;

        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setTextSize(SCALE_TEXT_SIZE);
        mScalePaint.setColor(Color.GRAY);
    }

    private void drawScaleText(Canvas canvas) {
        Paint.FontMetrics fontMetrics = mScalePaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;

        for (int i = 0; i < SCALE_TEXT.length; i++) {
            float startX = MARGIN_LEFT;
            // Example: i = 0 draws "12h" at y = 90 and i = 6 draws "0h" at y = 630, the chart's
            // baseline; a quarter of the text height lowers each label so that it sits roughly
            // centred on its level.
            float startY = (i + 1)*SCALE_SPACE + textHeight/4;
            canvas.drawText(SCALE_TEXT[Y_SCALE_NUM - i - 1], startX, startY, mScalePaint);
        }
    }
}
