/*
 * Draws a month-long sleep chart: one column per day of the month, with day numbers along the top,
 * a vertical grid line per day, weekday labels along the bottom, and two smoothed curves for total
 * and deep sleep, each with a translucent fill beneath it. Before any data arrives, the grid is
 * drawn for the current month. setData parses the report month, counts that month's days, sizes
 * the view to 90 px per day, turns each report into a point and builds a cubic Path plus
 * PathMeasure for each curve. At draw time, drawScale (0 to 1) sets how much of each curve's
 * length is drawn, and startAnimation animates it.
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
import com.obvera.mh.model.MonthlyResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthReportChart extends View {
    private static final String TAG = MonthReportChart.class.getSimpleName();

    private List<Point> mPointList;
    private int mWidth;
    private int mHeight;
    private Paint mScaleLinePaint;
    private Paint mHeavyScaleLinePaint;
    private Paint mScaleTextPaint;
    private Paint mWeekendScaleTextPaint;
    private Paint mTotalSleepCurvePaint;
    private Paint mDeepSleepCurvePaint;
    private Paint mPointPaint;
    private Paint mTotalSleepShadowAreaPaint;
    private Paint mDeepSleepShadowAreaPaint;
    private Path mTotalSleepCurvePath;
    private Path mDeepSleepCurvePath;
    private PathMeasure mTotalSleepPathMeasure;
    private PathMeasure mDeepSleepPathMeasure;
    private Path mAssistPath;
    /**
     * Only compared and stored by setLineSmoothness; measurePath does not read it, so the curve
     * shape does not change with it.
     */
    private float lineSmoothness = 0.2f;
    /**
     * Fraction of each curve's length that onDraw shows; startAnimation sweeps it from 0 to 1.
     */
    private float drawScale = 1.0f;

    private static final int Y_SCALE_NUM = 7;
    private static final int SCALE_SPACE = 90;
    private static final int SCALE_TEXT_SIZE = 20;
    private static final int SCALE_LINE_WIDTH = 2;
    private static final int CURVE_WIDTH = 2;
    /**
     * Half a column, so each day's line sits in the middle of its 90 px column, for example day 1
     * at x = 45.
     */
    private static final int MARGIN = SCALE_SPACE / 2;
    /**
     * The band below the 0h baseline, which holds the weekday labels; baseline y = 720 - 90 = 630.
     */
    private static final int MARGIN_BOTTOM = SCALE_SPACE;

    private List<Point> mTotalSleepPointList;
    private List<Point> mDeepSleepPointList;
    /**
     * Corners of the fill under each curve: mShadowAreaX is the first point's x and mShadowAreaY
     * is the 0h baseline.
     */
    private float mShadowAreaX;
    private float mShadowAreaY;

    private MonthlyResult mMonthlyResult;

    /**
     * Replaced by the real day count in getDayNum once setData runs; it sets the number of columns
     * drawn.
     */
    private int mDayNum = 30;
    private int mYear;
    private int mMonth;
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;

    public MonthReportChart(Context context){
        this(context, null);
    }

    public MonthReportChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthReportChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.chart_bg_color);
        mPointList = new ArrayList<>();
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // mWidth and mHeight are the preferred size; setData changes mWidth and then calls
        // requestLayout.
        setMeasuredDimension(resolveMeasure(widthMeasureSpec, mWidth),
                resolveMeasure(heightMeasureSpec, mHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        draDataScale(canvas);
        draScaleLine(canvas);
        draWeekScale(canvas);
        // The curves' paths and measures exist only after setData, so before that only the grid
        // and labels are drawn.
        if (mMonthlyResult != null) {
            drawTotalSleepCurveLine(canvas);
            drawDeepSleepCurveLine(canvas);
        }
    }

    /**
     * UNSPECIFIED takes the preferred size, AT_MOST caps it at the parent's limit, and EXACTLY
     * takes the parent's size; for example, AT_MOST 1080 with a preferred 2790 gives 1080.
     */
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
        // 2790 = 31 columns of 90 px; 720 leaves 90 px above the grid and 90 px below the
        // baseline.
        mWidth = 2790;
        mHeight = 720;

        // The baseline must be fixed here because drawShadowArea closes each fill along it.
        mShadowAreaY = mHeight - MARGIN_BOTTOM;

        mScaleLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScaleLinePaint.setColor(Color.parseColor("#5071717B"));
        mScaleLinePaint.setStrokeWidth(SCALE_LINE_WIDTH);

        mHeavyScaleLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeavyScaleLinePaint.setColor(Color.parseColor("#6A5246"));
        mHeavyScaleLinePaint.setStrokeWidth(SCALE_LINE_WIDTH);

        mScaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScaleTextPaint.setTextSize(SCALE_TEXT_SIZE);
        mScaleTextPaint.setColor(Color.GRAY);

        mWeekendScaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWeekendScaleTextPaint.setTextSize(SCALE_TEXT_SIZE);
        mWeekendScaleTextPaint.setColor(Color.parseColor("#788402"));

        mTotalSleepCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTotalSleepCurvePaint.setColor(Color.parseColor("#c69c6d"));
        mTotalSleepCurvePaint.setStrokeWidth(CURVE_WIDTH);
        mTotalSleepCurvePaint.setStyle(Paint.Style.STROKE);

        mDeepSleepCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDeepSleepCurvePaint.setColor(Color.parseColor("#DE9A67"));
        mDeepSleepCurvePaint.setStrokeWidth(CURVE_WIDTH);
        mDeepSleepCurvePaint.setStyle(Paint.Style.STROKE);

        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setColor(Color.parseColor("#c69c6d"));
        mPointPaint.setStyle(Paint.Style.FILL);

        mTotalSleepShadowAreaPaint = new Paint();
        mTotalSleepShadowAreaPaint.setColor(Color.parseColor("#50c69c6d"));
        mTotalSleepShadowAreaPaint.setStyle(Paint.Style.FILL);

        mDeepSleepShadowAreaPaint = new Paint();
        mDeepSleepShadowAreaPaint.setColor(Color.parseColor("#50DE9A67"));
        mDeepSleepShadowAreaPaint.setStyle(Paint.Style.FILL);

        mTotalSleepCurvePath = new Path();
        mDeepSleepCurvePath = new Path();
        mAssistPath = new Path();

        mTotalSleepPointList = new ArrayList<>();
        mDeepSleepPointList = new ArrayList<>();
        mTotalSleepPathMeasure = new PathMeasure();
        mDeepSleepPathMeasure = new PathMeasure();

        // mCurrentYear and mCurrentMonth must be set first, so that the labels before setData show
        // the current month.
        setCurrentDate();
        mYear = mCurrentYear;
        mMonth = mCurrentMonth;
    }

    private void draDataScale(Canvas canvas) {
        float textWidth;

        Paint.FontMetrics fontMetrics = mScaleTextPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;

        for (int i = 0; i < mDayNum; i++) {
            String scale = String.valueOf(i+1);
            textWidth = mScaleTextPaint.measureText(scale);
            // Centres each number on its day's grid line; for example, for day 3, x = 2*90 + 45 =
            // 225 minus half the text width.
            float startX = i*SCALE_SPACE + MARGIN - textWidth/2;
            // Places the text baseline a full text height above y = 90, where the grid lines
            // start.
            float startY = MARGIN*2 - textHeight;
            canvas.drawText(scale, startX, startY, mScaleTextPaint);
        }
    }

    private void draWeekScale(Canvas canvas) {
        // One width, from day 1's weekday label, is used to centre every label in the row,
        // including the one for today.
        float textWidth = mScaleTextPaint.measureText(getWeekStr(1));
        Paint.FontMetrics fontMetrics = mScaleTextPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;

        for (int i = 0; i < mDayNum; i++) {
            float startX = i * SCALE_SPACE + MARGIN - textWidth / 2;
            float startY = mHeight - 1.5f * textHeight;
            int day = i + 1;
            String scale = getWeekStr(day);
            if (isCurrentDay(day)) {
                scale = getResources().getString(R.string.sleep_report_today);
            }
            int print = getWeek(i+1);
            // Calendar.DAY_OF_WEEK gives 1 for Sunday and 7 for Saturday, so weekend days get the
            // separate paint.
            if (print == 1 || print == 7) {
                canvas.drawText(scale, startX, startY, mWeekendScaleTextPaint);
            } else {
                canvas.drawText(scale, startX, startY, mScaleTextPaint);
            }
        }
    }

    private void draScaleLine(Canvas canvas) {
        for (int i = 0; i < mDayNum; i++) {
            float startY = SCALE_SPACE;
            // The lines run from y = 90 down to 90 + 90*6 = 630, the 12h and 0h levels.
            float stopY = startY + SCALE_SPACE * (Y_SCALE_NUM - 1);
            float startX = i * SCALE_SPACE + MARGIN;
            float stopX = startX;
            Paint paint;
            int day = i +1;
            if (isCurrentDay(day)) {
                paint = mHeavyScaleLinePaint;
            } else {
                paint = mScaleLinePaint;
            }
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

    private void drawTotalSleepCurveLine(Canvas canvas) {
        if (mTotalSleepPathMeasure != null) {
            Path dst = new Path();
            dst.rLineTo(0, 0);
            // Example: with drawScale 0.5, the segment from 0 to half the arc length is copied
            // into dst and drawn.
            float distance = mTotalSleepPathMeasure.getLength() * drawScale;
            boolean getSegment = mTotalSleepPathMeasure.getSegment(0, distance, dst, true);

            if (getSegment) {
                canvas.drawPath(dst, mTotalSleepCurvePaint);
                float[] pos = new float[2];
                // The end point of the drawn part gives the right edge of the fill, so during the
                // animation the fill grows along with the line.
                mTotalSleepPathMeasure.getPosTan(distance, pos, null);
                // Must come after drawPath, because drawShadowArea adds the closing edges to dst
                // and the stroke would otherwise outline them too.
                drawShadowArea(canvas, dst, pos, mTotalSleepShadowAreaPaint);
            }
        }
    }

    private void drawDeepSleepCurveLine(Canvas canvas) {
        if (mDeepSleepPathMeasure != null) {
            Path dst = new Path();
            dst.rLineTo(0, 0);
            float distance = mDeepSleepPathMeasure.getLength() * drawScale;
            boolean getSegment = mDeepSleepPathMeasure.getSegment(0, distance, dst, true);

            if (getSegment) {
                canvas.drawPath(dst, mDeepSleepCurvePaint);
                float[] pos = new float[2];
                mDeepSleepPathMeasure.getPosTan(distance, pos, null);
                drawShadowArea(canvas, dst, pos, mDeepSleepShadowAreaPaint);
            }
        }
    }

    private void drawPoint(Canvas canvas, float[] pos, List<Point> pointList) {
        for (Point p : pointList) {
            if (p.x <= pos[0]) {
                canvas.drawCircle(p.x, p.y, 4, mPointPaint);
            } else {
                break;
            }
        }
    }

    /**
     * Extends the curve straight down to the baseline at pos, back along the baseline to the first
     * point's x, and closes it, then fills that shape.
     */
    private void drawShadowArea(Canvas canvas, Path path, float[] pos, Paint paint) {
        path.lineTo(pos[0], mShadowAreaY);
        path.lineTo(mShadowAreaX, mShadowAreaY);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setLineSmoothness(float lineSmoothness) {
        // An unchanged value skips both the rebuild and the redraw.
        if (lineSmoothness != this.lineSmoothness) {
            this.lineSmoothness = lineSmoothness;
            if (mMonthlyResult != null) {
                // Each path must be reset, since measurePath appends to it instead of replacing
                // it.
                mTotalSleepCurvePath.reset();
                mDeepSleepCurvePath.reset();
                measurePath(mTotalSleepCurvePath, mTotalSleepPointList, mTotalSleepPathMeasure);
                measurePath(mDeepSleepCurvePath, mDeepSleepPointList, mDeepSleepPathMeasure);
            }
            postInvalidate();
        }
    }

    public void setDrawScale(float drawScale) {
        // ObjectAnimator calls this setter by the property name "drawScale", so the name and the
        // float parameter must stay as they are.
        this.drawScale = drawScale;
        postInvalidate();
    }

    public void startAnimation(long time) {
        // Animates drawScale from 0 to 1 over the given milliseconds, and each frame redraws
        // through setDrawScale.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "drawScale", 0f, 1f);
        animator.setDuration(time);
        // Starting this animator cancels any other running ObjectAnimator on this view for the
        // same property.
        animator.setAutoCancel(true);
        animator.start();
    }

    /**
     * Appends to the given path, so callers reset it first; the PathMeasure is then pointed at the
     * finished, open path.
     */
    private void measurePath(Path path, List<Point> pointList, PathMeasure pathMeasure) {
        // Needs at least one point, because it reads the first one before the loop.
        path.moveTo(pointList.get(0).x, pointList.get(0).y);
        for (int i = 0; i < pointList.size(); i++) {
            if (i == pointList.size() - 1) {
                break;
            }
            Point p1 = new Point();
            Point p2 = new Point();
            Point pCurrent = pointList.get(i);
            Point pNext = pointList.get(i + 1);
            // Control points at 1/4 and 3/4 of the horizontal span keep the curve flat at each data point
            p1.x = pCurrent.x + (pNext.x - pCurrent.x) / 4;
            p1.y = pCurrent.y;
            // Point fields are ints, so the quarters are truncated: for a 90 px span, 90/4 = 22
            // and 22*3 = 66.
            p2.x = pCurrent.x + (pNext.x - pCurrent.x) / 4 * 3;
            p2.y = pNext.y;
            path.cubicTo(p1.x, p1.y, p2.x, p2.y, pNext.x, pNext.y);
        }
        pathMeasure.setPath(path, false);
    }

    public void setPointList() {
        mTotalSleepPointList.clear();
        mDeepSleepPointList.clear();

        int length = mMonthlyResult.data.reports.length;

        for (int i = 0; i < length; i++) {
            MonthlyResult.Report dailyResult = mMonthlyResult.data.reports[i];
            // Values above 720 minutes (12 hours) are held at the top of the grid.
            int ts = dailyResult.total_sleep > 12*60 ? 12*60 : dailyResult.total_sleep;
            int ds = dailyResult.deep_sleep > 12*60 ? 12*60 : dailyResult.deep_sleep;
            Point totalSleepPoint = new Point();
            Point deepSleepPoint = new Point();
            totalSleepPoint.x = i * SCALE_SPACE + MARGIN;
            // Each hour is 45 px above the 630 baseline; for example, 480 minutes gives 630 - 8*45
            // = 270, the 8h label's height.
            totalSleepPoint.y = (int) (mHeight - MARGIN_BOTTOM - (float) ts / 60 * SCALE_SPACE / 2);
            deepSleepPoint.x = totalSleepPoint.x;
            deepSleepPoint.y = (int) (mHeight - MARGIN_BOTTOM - (float) ds / 60 * SCALE_SPACE / 2);
            mTotalSleepPointList.add(totalSleepPoint);
            mDeepSleepPointList.add(deepSleepPoint);
        }
    }

    private void setShadowAreaX() {
        // Reads the first point, so setPointList must have run and produced at least one point.
        mShadowAreaX = mTotalSleepPointList.get(0).x;
    }

    private void setYearAndMonth() {
        String report_month = mMonthlyResult.data.report_month;
        // Expects the report month as dash-separated numbers, with the year first and the month
        // second.
        String[] strs = report_month.split("-");
        mYear = Integer.parseInt(strs[0]);
        mMonth = Integer.parseInt(strs[1]);
    }

    private void setCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String dateString = formatter.format(curDate);
        String[] strs = dateString.split("-");
        mCurrentYear = Integer.parseInt(strs[0]);
        mCurrentMonth = Integer.parseInt(strs[1]);
        mCurrentDay = Integer.parseInt(strs[2]);
    }

    private String getWeekStr(int i) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so 1 is subtracted from the 1-based month.
        calendar.set(mYear, mMonth - 1, i);
        int number = calendar.get(Calendar.DAY_OF_WEEK);
        String[] weekArray= getContext().getResources().getStringArray(R.array.week_array);
        // DAY_OF_WEEK ranges from 1 to 7, so week_array needs at least eight entries, and entry 0
        // is never read.
        return weekArray[number];
    }

    private int getWeek(int i) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth - 1, i);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    private void getDayNum() {
        Calendar calendar = Calendar.getInstance();
        // Starting from day 1, getActualMaximum gives the month's length, for example 29 for
        // February in a leap year.
        calendar.set(mYear, mMonth - 1, 1);
        mDayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private boolean isCurrentDay(int day) {
        // Only true while the chart shows the current month, so other months have no highlighted
        // day.
        return mCurrentYear == mYear && mCurrentMonth == mMonth && mCurrentDay == day;
    }

    public void setData(MonthlyResult monthlyResult) {
        mMonthlyResult = monthlyResult;
        // The order matters: the year and month feed the day count, the day count sets the width,
        // the points feed the shadow x and the paths, and the paths are reset before measurePath
        // appends to them.
        setYearAndMonth();
        getDayNum();
        // Equal to 90 * mDayNum; for example, 30 days give 2700 px.
        mWidth = SCALE_SPACE * (mDayNum - 1) + SCALE_SPACE;
        mHeight = 720;
        setPointList();
        setShadowAreaX();
        mTotalSleepCurvePath.reset();
        mDeepSleepCurvePath.reset();
        measurePath(mTotalSleepCurvePath, mTotalSleepPointList, mTotalSleepPathMeasure);
        measurePath(mDeepSleepCurvePath, mDeepSleepPointList, mDeepSleepPathMeasure);
        // Layout is requested again because mWidth changes with the month's length.
        requestLayout();
    }
}
