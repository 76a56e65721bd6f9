/*
 * Draws a clock-face sleep chart: a grey full ring, a coloured arc from the sleep start time to
 * the end time on a 12-hour dial, tick marks with 12/3/6/9 labels, and the sleep duration in hours
 * and minutes in the centre. Time strings go through computeSleepAngle, which sets the start
 * angle, sweep and duration fields that onDraw reads. The arc appears only when startAnim runs,
 * because drawing uses the animated mCurrentSleepSweepAngle rather than mSleepSweepAngle. Sizes
 * come from the screen width in init and are replaced in onSizeChanged, and both derive height
 * from width.
 */
package com.obvera.mh.view.chartView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.obvera.mh.R;
import com.obvera.mh.util.ConvertUtils;
import com.obvera.mh.util.ShowUtils;

public class SleepMonitorOldRingChart extends View {
    // Constants
    // -------------------------------------------------------------------
    private static final int SIDE_RING_WIDTH = 32;
    private static final int SLEEP_RING_WIDTH = 32;

    private static final int TIME_NUM_TEXT_SIZE = 120;
    private static final int TIME_UNIT_TEXT_SIZE = 40;
    private static final int SLEEP_TIME_DURATION_TEXT_SIZE = 30;
    private static final int TIME_UNIT_TEXT_MARGIN = 30;
    private static final String TIME_UNIT_HOUR = "h";
    private static final String TIME_UNIT_MINUTE = "m";

    private static final int SCALE_TEXT_SIZE = 30;
    /**
     * Tick length in pixels, measured inward from just inside the side ring.
     */
    private static final int SCALE_LENGTH = 20;
    private static final int SCALE_MARGIN = 3;
    /**
     * Labels for the quarter positions in clockwise order from the top; drawScaleText reads
     * indexes 0 to 3.
     */
    private static final String[] SCALE_TEXT = {"12", "3", "6", "9"};

    // Attributes
    // -------------------------------------------------------------------
    private String mStartSleepTime = "11:15";
    /**
     * Times are "H:mm" strings placed on a 12-hour dial; the two defaults give the 7 h 15 m
     * placeholder duration.
     */
    private String mEndSleepTime = "6:30";
    private int mRingMargin;         // 背景大环与屏幕的间距
    private int mSleepDurationHour = 7; // 睡眠时长 -- 时
    private int mSleepDurationMinute = 15; // 睡眠时长 -- 分
    private float mSleepStartAngle;    // sleep ring 起始角度
    /**
     * Used only to compute the sweep; drawing needs just the start angle and the sweep.
     */
    private float mSleepEndAngle;      // sleep ring 结束角度
    /**
     * Target of the animation, at half a degree per minute of sleep.
     */
    private float mSleepSweepAngle;    // sleep ring 绘制弧度

    // Sizes
    private int mWidth;
    private int mHeight;

    /**
     * Rect containing the bounds of the side ring as drawn.
     */
    private RectF mSideRingRect;

    /**
     * The radius of the ring.
     */
    private int mRadius;

    // Paints
    private Paint mSideRingPaint;
    private Paint mSleepRingPaint;
    private Paint mTimeNumTextPaint;
    private Paint mTimeUnitTextPaint;
    private Paint mScoreBelowTextPaint;
    private Paint mScalePaint;
    private Paint mScaleTextPaint;
    private Paint mSleepTimeDurationTextPaint;

    /**
     * SleepRing 动画绘制弧度
     */
    private float mCurrentSleepSweepAngle;

    /**
     * Replaced on each startAnim call, and the previous animator is cancelled first.
     */
    private ValueAnimator mAngleAnim;

    public SleepMonitorOldRingChart(Context context) {
        this(context, null);
    }

    public SleepMonitorOldRingChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepMonitorOldRingChart(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
        initRect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no limit from the parent the view asks for the screen-derived size, AT_MOST caps
        // it, and EXACTLY takes the parent's size.
        setMeasuredDimension(resolveMeasure(widthMeasureSpec, mWidth),
                resolveMeasure(heightMeasureSpec, mHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        // Height comes from the new width, not from h, so the ring stays a circle whatever height
        // the layout gives; for example, a width of 1080 px with a 180 px margin gives height 720
        // and radius 360.
        mHeight = mWidth - mRingMargin * 2;
        mRadius = mHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawSideRing has to run first because it fills mSideRingRect, which drawSleepRing reuses
        // for the arc.
        drawSideRing(canvas);
        drawSleepRing(canvas);
        drawScale(canvas);
        drawScaleText(canvas);
        drawSleepText(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAngleAnim != null) {
            // Only the updates to this view stop; the animator is kept, and a later startAnim
            // cancels it and builds a new one.
            mAngleAnim.removeUpdateListener(mAngleAnimUpdateListener);
        }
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

    // Private
    // --------------------------------------------------------------

    private void init() {
        // Converted from dp so the margin scales with density, unlike the pixel constants.
        mRingMargin = ConvertUtils.dp2px(getContext(), 60f);
        mWidth = ShowUtils.getScreenWidth(getContext());
        // By default the view is as wide as the screen and mRingMargin narrower on each side in height, so
        // the ring is a circle of radius mRadius centred at (mWidth / 2, mRadius).
        mHeight = mWidth - mRingMargin * 2;
        mRadius = mHeight / 2;

        mSideRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSideRingPaint.setStrokeWidth(SIDE_RING_WIDTH);
        mSideRingPaint.setColor(Color.parseColor("#f2f2f2"));
        mSideRingPaint.setStyle(Paint.Style.STROKE);

        mSleepRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSleepRingPaint.setStrokeWidth(SLEEP_RING_WIDTH);
        mSleepRingPaint.setColor(Color.parseColor("#6A5246"));
        mSleepRingPaint.setStyle(Paint.Style.STROKE);
        mSleepRingPaint.setStrokeCap(Paint.Cap.ROUND);

        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setStrokeWidth(1);
        mScalePaint.setStyle(Paint.Style.STROKE);
        mScalePaint.setColor(Color.GRAY);
        mScalePaint.setAlpha(130);

        mScaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScaleTextPaint.setTextSize(SCALE_TEXT_SIZE);
        mScaleTextPaint.setColor(Color.GRAY);
        mScaleTextPaint.setAlpha(130);

        mSleepTimeDurationTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSleepTimeDurationTextPaint.setStrokeWidth(1);
        mSleepTimeDurationTextPaint.setTextSize(SLEEP_TIME_DURATION_TEXT_SIZE);
        mSleepTimeDurationTextPaint.setColor(Color.parseColor("#6e5144"));

        mTimeNumTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeNumTextPaint.setTextSize(TIME_NUM_TEXT_SIZE);
        mTimeNumTextPaint.setColor(Color.BLACK);

        mTimeUnitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeUnitTextPaint.setTextSize(TIME_UNIT_TEXT_SIZE);
        mTimeUnitTextPaint.setColor(Color.parseColor("#ea975d"));

        mScoreBelowTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScoreBelowTextPaint.setTextSize(TIME_UNIT_TEXT_SIZE);
        mScoreBelowTextPaint.setColor(Color.parseColor("#ea975d"));

        // 计算sleepRing绘制弧度
        computeSleepAngle();
    }

    private void initRect() {
        mSideRingRect = new RectF();
    }

    private void drawSideRing(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half the stroke keeps the whole ring
        // inside the box; the box is mHeight - 32 px both wide and tall, which keeps it a circle.
        mSideRingRect.left = mRingMargin + SIDE_RING_WIDTH / 2;
        mSideRingRect.right = mWidth - mSideRingRect.left;
        mSideRingRect.top = SIDE_RING_WIDTH / 2;
        mSideRingRect.bottom = mHeight - mSideRingRect.top;

        // A full 360 degrees gives the background track under the sleep arc.
        canvas.drawArc(mSideRingRect, 0, 360, false, mSideRingPaint);
    }

    private void drawSleepRing(Canvas canvas) {
        // Angles count clockwise from 3 o'clock as drawArc measures them; the round caps reach
        // half a stroke width past the exact start and end times.
        canvas.drawArc(mSideRingRect, mSleepStartAngle, mCurrentSleepSweepAngle, false, mSleepRingPaint);
    }

    private void drawScale(Canvas canvas) {
        canvas.save();

        // The tick starts 3 px plus one ring stroke below the top (35 px), so it begins just
        // inside the ring.
        int starY = (int) (3 + mSideRingPaint.getStrokeWidth());
        int stopY = starY + SCALE_LENGTH;
        int starX = mWidth / 2;
        int stopX = starX;

        int rotateAngle = 15;
        int px = mWidth / 2;

        // Twenty-four 15-degree turns make one full circle, one tick per half hour; steps 0, 6, 12
        // and 18 land on 12, 3, 6 and 9, where labels go instead, so 20 ticks are drawn.
        for (int i = 0; i < 24; i++) {
            if (i % 6 != 0) {
                canvas.drawLine(starX, starY, stopX, stopY, mScalePaint);
            }
            // Rotating about the ring centre (mWidth / 2, mRadius) lets one vertical line at the
            // top serve for every tick.
            canvas.rotate(rotateAngle, px, mRadius);
        }

        // Restoring the canvas undoes the rotations before any text is drawn.
        canvas.restore();
    }

    private void drawScaleText(Canvas canvas) {
        Paint.FontMetrics fm = mScaleTextPaint.getFontMetrics();
        // A quarter of this full font height is added to the baselines below to roughly centre the
        // digits on the centre line.
        float textHeight = fm.bottom - fm.top;
        float textLength;

        // 绘制12
        textLength = mScaleTextPaint.measureText(SCALE_TEXT[0]);
        // The baseline for "12" is a fixed 65 px and does not follow the ring size.
        canvas.drawText(SCALE_TEXT[0], mWidth / 2 - textLength / 2, 65, mScaleTextPaint);

        // 绘制3
        textLength = mScaleTextPaint.measureText(SCALE_TEXT[1]);
        // Right-aligned inside the ring: the right edge of "3" sits SIDE_RING_WIDTH plus
        // SCALE_MARGIN left of the ring's outer edge.
        canvas.drawText(SCALE_TEXT[1], mWidth / 2 + mRadius - SIDE_RING_WIDTH - SCALE_MARGIN - textLength, mRadius + textHeight / 4, mScaleTextPaint);

        // 绘制6
        textLength = mScaleTextPaint.measureText(SCALE_TEXT[2]);
        canvas.drawText(SCALE_TEXT[2], mWidth / 2 - textLength / 2, mHeight - SIDE_RING_WIDTH - textHeight / 4, mScaleTextPaint);

        // 绘制9
        textLength = mScaleTextPaint.measureText(SCALE_TEXT[3]);
        // The left edge of "9" is offset by half its own text length, so it does not mirror the
        // placement of "3".
        canvas.drawText(SCALE_TEXT[3], mWidth / 2 - mRadius + SIDE_RING_WIDTH + textLength / 2, mRadius + textHeight / 4, mScaleTextPaint);
    }

    private void drawSleepText(Canvas canvas) {
        float hourTextTextLen = mTimeNumTextPaint.measureText(String.valueOf(mSleepDurationHour));
        float minuteTextTextLen = mTimeNumTextPaint.measureText(String.valueOf(mSleepDurationMinute));
        float hourUnitTextTextLen = mTimeUnitTextPaint.measureText(TIME_UNIT_HOUR);
        float minuteUnitTextTextLen = mTimeUnitTextPaint.measureText(TIME_UNIT_MINUTE);

        // 获取整个时间文字长度
        float allTextLen = hourTextTextLen + minuteTextTextLen + hourUnitTextTextLen + minuteUnitTextTextLen;

        Paint.FontMetrics fm = mTimeNumTextPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;

        // The row reads hour, margin, "h", minute, margin, "m"; its total width, both margins
        // included, is centred horizontally.
        float hourTextX = (mWidth - allTextLen - TIME_UNIT_TEXT_MARGIN * 2) / 2;
        float hourTextY = mRadius + textHeight / 4;
        float hourUnitTextX = hourTextX + hourTextTextLen + TIME_UNIT_TEXT_MARGIN;
        // No margin is added after "h", so the minute digits follow the hour unit directly.
        float minuteTextX = hourUnitTextX + hourUnitTextTextLen;
        float minuteUnitTextX = minuteTextX + minuteTextTextLen + TIME_UNIT_TEXT_MARGIN;

        canvas.drawText(String.valueOf(mSleepDurationHour), hourTextX, hourTextY, mTimeNumTextPaint);
        canvas.drawText(TIME_UNIT_HOUR, hourUnitTextX, mRadius + textHeight / 4, mTimeUnitTextPaint);
        canvas.drawText(String.valueOf(mSleepDurationMinute), minuteTextX, mRadius + textHeight / 4, mTimeNumTextPaint);
        canvas.drawText(TIME_UNIT_MINUTE, minuteUnitTextX, mRadius + textHeight / 4, mTimeUnitTextPaint);

        fm = mSleepTimeDurationTextPaint.getFontMetrics();
        float sleepTimeDurationTextHeight = fm.bottom - fm.top;

        // The label baseline is one large-text height above the number baseline, moved down by the
        // label's own height, so it sits just above the duration and lines up with the hour
        // digits.
        canvas.drawText(getResources().getString(R.string.sleep_report_sleep_duration), hourTextX, hourTextY - textHeight + sleepTimeDurationTextHeight, mSleepTimeDurationTextPaint);
    }

    /**
     * 根据时间计算角度 hour * 30 + (30 : 60) * minute - 90
     */
    private float computeSleepAngleForTime(String time) {
        // Input must be "H:mm" with integer parts: a string without a colon throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] strs = time.split(":");
        float hour = Integer.parseInt(strs[0]);
        float minute = Integer.parseInt(strs[1]);
        // Thirty degrees per hour plus half a degree per minute, minus 90 because drawArc starts
        // at 3 o'clock; for example, "11:15" gives 330 + 7.5 - 90 = 247.5, and "6:30" gives 180 +
        // 15 - 90 = 105.
        float angle = (hour * 30 + (30f / 60) * minute) - 90;
        return angle;
    }

    public void computeSleepAngle() {
        mSleepStartAngle = computeSleepAngleForTime(mStartSleepTime);
        mSleepEndAngle = computeSleepAngleForTime(mEndSleepTime);

        // 计算sleepRing绘制弧度
        if (mSleepStartAngle > mSleepEndAngle) {
            // A start angle past the end angle means the interval wraps past 12 o'clock, so the
            // sweep goes round through the top: 360 - 247.5 + 105 = 217.5 for the defaults. Equal
            // times fall to the else branch and give a sweep of 0.
            mSleepSweepAngle = 360 - mSleepStartAngle + mSleepEndAngle;
        } else {
            mSleepSweepAngle = mSleepEndAngle - mSleepStartAngle;
        }

        // 0.5° per minute
        int sleepMinutes = Math.round(mSleepSweepAngle * 2);
        // For the defaults, 217.5 * 2 = 435 minutes, which splits into 7 hours and 15 minutes.
        mSleepDurationHour = sleepMinutes / 60;
        mSleepDurationMinute = sleepMinutes % 60;
    }

    /**
     * 开始动画
     */
    public void startAnim() {
        if (mAngleAnim != null) {
            // Cancelling first stops two animators from writing the sweep at the same time.
            mAngleAnim.cancel();
        }
        // The animation starts at 0, so each call replays the arc growing out from the start time.
        mAngleAnim = ValueAnimator.ofFloat(0, mSleepSweepAngle);
        mAngleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mAngleAnim.setDuration(1000);
        mAngleAnim.addUpdateListener(mAngleAnimUpdateListener);

        mAngleAnim.start();
    }

    /**
     * 设置数据
     */
    public void setData(String startSleepTime, String endSleepTime) {
        // No redraw is requested here, so the centre text shows the new duration only on the next
        // draw.
        this.mStartSleepTime = startSleepTime;
        this.mEndSleepTime = endSleepTime;

        // The angles and duration are recomputed here. Call startAnim afterwards to show the new arc.
        computeSleepAngle();
    }

    /**
     * 动画更新监听器
     */
    private ValueAnimator.AnimatorUpdateListener mAngleAnimUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The value is a boxed Float because the animator is built with ofFloat.
            mCurrentSleepSweepAngle = (Float) animation.getAnimatedValue();

            // postInvalidate schedules onDraw to read the new sweep, and it can be called from any
            // thread.
            postInvalidate();
        }
    };
}
