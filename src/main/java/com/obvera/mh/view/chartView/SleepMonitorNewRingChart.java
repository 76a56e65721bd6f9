/*
 * A custom Android view that draws a circular sleep report. Its layers are a grey outer ring, a
 * score arc starting at twelve o'clock, two inner rings of coloured sleep-stage segments placed on
 * a 12-hour dial, 24 tick marks, and the score number with a caption below it. setData supplies
 * the report and the per-frame callback, and clears the cached segment angles. startAnimation then
 * drives a 0..1 value that scales every sweep angle and the displayed score, so nothing but the
 * grey ring, the ticks and the text is visible until the animation runs. onDraw's order matters
 * because later layers reuse rectangles set by earlier ones.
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
import com.obvera.mh.model.DailyResult;
import com.obvera.mh.model.SleepArcAngle;
import com.obvera.mh.util.ConvertUtils;
import com.obvera.mh.util.ShowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版睡眠监测环形图
 */
public class SleepMonitorNewRingChart extends View {
    private static final String TAG = SleepMonitorNewRingChart.class.getSimpleName();
    private static final int SCALE_MARGIN = 3; // 刻度线距外环的距离
    private static final int SIDE_RING_WIDTH = 32; // 外圈圆环宽度
    private static final int SLEEP_STATUS_RING_WIDTH = 10 ; // 睡眠状态圆环宽度
    private static final int SCORE_RING_WIDTH = 32; // 分数睡眠圆环宽度
    private static final int SCALE_LENGTH = 20; // 刻度线长度
    /**
     * Inset in pixels from the outer ring's rectangle to the outer sleep-stage ring. Like the
     * other size constants, it is a raw pixel value and is not converted from dp.
     */
    private static final int SCALE_SLEEP_STATUS_RING_MARGIN = 70;
    /**
     * Further pixel inset from the outer sleep-stage ring to the inner one.
     */
    private static final int SCALE_SLEEP_STATUS_INNER_RING_MARGIN = 40;
    private static final int SCORE_TEXT_SIZE = 200; // 分数文本大小
    private static final int SCORE_BELOW_TEXT_SIZE = 40; // 分数下文本大小

    /**
     * Default size, fixed in init: the width is the screen width and the height is that width
     * minus both margins, so the ring area is square.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Half the height, so it is also the vertical centre that the ticks rotate around and that the
     * text is placed against.
     */
    private int mRadius;
    private int mRingMargin; // 控件左右边距
    private RectF mSideRingRect;
    private RectF mSleepStatusOutsideRingRect;
    private RectF mSleepStatusInnerRingRect;
    private Paint mSideRingPaint;
    private Paint mScoreRingPaint;
    private Paint mScalePaint;
    private Paint mScoreTextPaint;
    private Paint mScoreBelowTextPaint;
    private Paint mDeepStatusPaint;
    private Paint mLightStatusPaint;
    private Paint mRemStatusPaint;
    private Paint mAwakeStatusPaint;

    /**
     * Times that init feeds to computeSleepAngle; setData later overwrites the score angle that
     * they produce.
     */
    private String mStartSleepTime = "11:15:00";
    private String mEndSleepTime = "6:30:00";

    // 睡眠开始和结束角度
    private float mSleepStartAngle;
    private float mSleepEndAngle;
    // 睡眠的总角度
    private float mSleepScoreAngle;

    /**
     * Animation progress from 0 to 1 that multiplies every sweep angle and the shown score. It
     * stays 0 until startAnimation runs.
     */
    private float mAnimCurrentValue;

    private DailyResult mDailyResult;
    /**
     * Cached start and sweep angles, one per sleep_data_2 entry and matched by index; setData
     * empties this list and the next one.
     */
    private List<SleepArcAngle> mSleepArcAngleInnerList;
    private List<SleepArcAngle> mSleepArcAngleOutsideList;

    private int mScore = 0;

    private ValueAnimator mValueAnim;
    /**
     * On each frame, stores the progress, passes it to the callback from setData and redraws.
     * startAnimation therefore needs setData to have been called first.
     */
    private ValueAnimator.AnimatorUpdateListener mValueAnimUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mAnimCurrentValue = (float) animation.getAnimatedValue();
            mAnimatorUpdateCallback.onAnimationUpdate(mAnimCurrentValue);
            postInvalidate();
        }
    };

    private AnimatorUpdateCallback mAnimatorUpdateCallback;


    public SleepMonitorNewRingChart(Context context) {
        this(context, null);
    }

    public SleepMonitorNewRingChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepMonitorNewRingChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initRect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unconstrained or AT_MOST parent receives the default screen-based size, capped by the
        // spec in the AT_MOST case.
        int measureWidth = resolveMeasure(widthMeasureSpec, mWidth);
        setMeasuredDimension(measureWidth, resolveMeasure(heightMeasureSpec, mHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawSideRing must run first because it fills mSideRingRect, which the score arc and the
        // sleep-stage rectangles are derived from.
        drawSideRing(canvas);
        drawScoreSleepRing(canvas);
        drawSleepStatus(canvas);
        drawScale(canvas);
        drawScoreText(canvas);
        drawScoreBelowText(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mValueAnim != null) {
            // Only detaches the listener, so later frames of a running animator stop touching this
            // view.
            mValueAnim.removeUpdateListener(mValueAnimUpdateListener);
        }
    }

    public int resolveMeasure(int measureSpec, int defaultSize) {
        int result = 0;

        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST uses the smaller of the parent's limit and the default, so the view
                // never exceeds its natural size.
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
        // A 60dp horizontal margin on each side; the ring's height is the screen width minus both
        // margins.
        mRingMargin = ConvertUtils.dp2px(getContext(), 60);
        mWidth = ShowUtils.getScreenWidth(getContext());
        mHeight = mWidth - (mRingMargin * 2);
        mRadius = mHeight / 2;

        mSleepArcAngleInnerList = new ArrayList<>();
        mSleepArcAngleOutsideList = new ArrayList<>();

        // 初始化画笔
        mSideRingPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
        mSideRingPaint.setStrokeWidth(SIDE_RING_WIDTH);
        mSideRingPaint.setColor(Color.parseColor("#f2f2f2"));
        mSideRingPaint.setStyle(Paint.Style.STROKE);

        mScoreRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScoreRingPaint.setStrokeWidth(SCORE_RING_WIDTH);
        mScoreRingPaint.setColor(Color.parseColor("#8c6e62"));
        mScoreRingPaint.setStyle(Paint.Style.STROKE);
        mScoreRingPaint.setStrokeCap(Paint.Cap.ROUND);

        mDeepStatusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDeepStatusPaint.setStrokeWidth(SLEEP_STATUS_RING_WIDTH);
        mDeepStatusPaint.setColor(getResources().getColor(R.color.colorDeep));
        mDeepStatusPaint.setStyle(Paint.Style.STROKE);
        mDeepStatusPaint.setStrokeCap(Paint.Cap.SQUARE);

        mLightStatusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLightStatusPaint.setStrokeWidth(SLEEP_STATUS_RING_WIDTH);
        mLightStatusPaint.setColor(getResources().getColor(R.color.colorLight));
        mLightStatusPaint.setStyle(Paint.Style.STROKE);
        mLightStatusPaint.setStrokeCap(Paint.Cap.SQUARE);

        mRemStatusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRemStatusPaint.setStrokeWidth(SLEEP_STATUS_RING_WIDTH);
        mRemStatusPaint.setColor(getResources().getColor(R.color.colorRem));
        mRemStatusPaint.setStyle(Paint.Style.STROKE);
        mRemStatusPaint.setStrokeCap(Paint.Cap.SQUARE);

        mAwakeStatusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAwakeStatusPaint.setStrokeWidth(SLEEP_STATUS_RING_WIDTH);
        mAwakeStatusPaint.setColor(getResources().getColor(R.color.colorAwake));
        mAwakeStatusPaint.setStyle(Paint.Style.STROKE);
        mAwakeStatusPaint.setStrokeCap(Paint.Cap.SQUARE);

        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setStrokeWidth(1);
        mScalePaint.setStyle(Paint.Style.STROKE);
        mScalePaint.setColor(Color.GRAY);
        mScalePaint.setAlpha(130);

        mScoreTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScoreTextPaint.setTextSize(SCORE_TEXT_SIZE);
        mScoreTextPaint.setColor(Color.BLACK);

        mScoreBelowTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScoreBelowTextPaint.setTextSize(SCORE_BELOW_TEXT_SIZE);
        mScoreBelowTextPaint.setColor(Color.parseColor("#ea975d"));

        // Sets mSleepScoreAngle from the default times, which gives 217.5 degrees for 11:15 to
        // 6:30.
        computeSleepAngle();
    }

    private void initRect() {
        mSideRingRect = new RectF();
        mSleepStatusOutsideRingRect = new RectF();
    }

    // 绘制外圆环
    private void drawSideRing(Canvas canvas) {
        // The rectangle is inset by half the stroke width so the 32px stroke, which is centred on
        // the path, stays inside the view. The width works out to mHeight - 32, the same as the
        // height.
        mSideRingRect.left = mRingMargin + SIDE_RING_WIDTH / 2;
        mSideRingRect.right = mWidth - mSideRingRect.left;
        mSideRingRect.top = SIDE_RING_WIDTH / 2;
        mSideRingRect.bottom = mHeight - mSideRingRect.top;

        canvas.drawArc(mSideRingRect, 0, 360, false, mSideRingPaint);
    }

    // 绘制睡眠分数环
    private void drawScoreSleepRing(Canvas canvas) {
        if (mDailyResult != null) {
            // Starts at -90, which is twelve o'clock on the canvas, and sweeps clockwise. For
            // example, a score of 75 gives 270 degrees, or 135 degrees at progress 0.5.
            canvas.drawArc(mSideRingRect, -90, mSleepScoreAngle * mAnimCurrentValue, false, mScoreRingPaint);
        }
    }

    // 绘制睡眠状态
    private void drawSleepStatus(Canvas canvas) {
        if (mDailyResult != null) {
            drawSleepStatusOutside(canvas);
            drawSleepStatusInner(canvas);
        }
    }

    private void drawSleepStatusOutside(Canvas canvas) {
        // Computed only once, while left is still 0, from the side ring rectangle that
        // drawSideRing has already filled in this frame.
        if (mSleepStatusOutsideRingRect.left == 0) {
            mSleepStatusOutsideRingRect.left = mSideRingRect.left + SCALE_SLEEP_STATUS_RING_MARGIN;
            mSleepStatusOutsideRingRect.right = mSideRingRect.right - SCALE_SLEEP_STATUS_RING_MARGIN;
            mSleepStatusOutsideRingRect.top = mSideRingRect.top + SCALE_SLEEP_STATUS_RING_MARGIN;
            mSleepStatusOutsideRingRect.bottom = mSideRingRect.bottom - SCALE_SLEEP_STATUS_RING_MARGIN;
        }

        if (mDailyResult != null) {
            // Only the first sub-report is read. sleep_data fills the outer ring and sleep_data_2
            // fills the inner ring.
            final DailyResult.SleepData[] sleepData = mDailyResult.data.sub_report[0].sleep_data;
            if (sleepData == null || sleepData.length == 0 || sleepData[0] == null) return;
            drawSleepStatusArc(canvas, sleepData, true);
        }
    }

    private void drawSleepStatusInner(Canvas canvas) {
        // Built lazily from the outer sleep-stage rectangle, so drawSleepStatusOutside must run
        // first within the same frame.
        if (mSleepStatusInnerRingRect == null) {
            mSleepStatusInnerRingRect = new RectF();
            mSleepStatusInnerRingRect.left = mSleepStatusOutsideRingRect.left + SCALE_SLEEP_STATUS_INNER_RING_MARGIN;
            mSleepStatusInnerRingRect.right = mSleepStatusOutsideRingRect.right - SCALE_SLEEP_STATUS_INNER_RING_MARGIN;
            mSleepStatusInnerRingRect.top = mSleepStatusOutsideRingRect.top + SCALE_SLEEP_STATUS_INNER_RING_MARGIN;
            mSleepStatusInnerRingRect.bottom = mSleepStatusOutsideRingRect.bottom - SCALE_SLEEP_STATUS_INNER_RING_MARGIN;
        }

        if (mDailyResult != null) {
            final DailyResult.SleepData[] sleepData = mDailyResult.data.sub_report[0].sleep_data_2;
            if (sleepData == null || sleepData.length == 0 || sleepData[0] == null) return;
            drawSleepStatusArc(canvas, sleepData, false);
        }
    }

    private void drawSleepStatusArc(Canvas canvas, DailyResult.SleepData[] sleepData, boolean isOutside) {
        Paint paint = null;
        List<SleepArcAngle> sleepArcAngleList;
        RectF rectF;
        if (isOutside) {
            sleepArcAngleList = mSleepArcAngleOutsideList;
            rectF = mSleepStatusOutsideRingRect;
        } else {
            sleepArcAngleList = mSleepArcAngleInnerList;
            rectF = mSleepStatusInnerRingRect;
        }

        // Angles are cached by position, so on later frames an entry found at index i is reused
        // without recomputing its times. This holds only while the array keeps the same order and
        // length between setData calls.
        for (int i = 0; i < sleepData.length; i++) {
            SleepArcAngle saa = null;
            if (sleepArcAngleList.size() > i) {
                saa = sleepArcAngleList.get(i);
            }

            if (saa == null) {
                DailyResult.SleepData sd = sleepData[i];
                saa = new SleepArcAngle();
                // Timestamps are turned into HH:mm:ss strings so the segment can be placed on the
                // 12-hour dial by clock time, ignoring the date.
                String statTime = ConvertUtils.timeStamp2Date(sd.start, "HH:mm:ss");
                String endTime = ConvertUtils.timeStamp2Date(sd.end, "HH:mm:ss");
                // A segment whose start and end format to the same second gets a skip marker. The
                // marker keeps the cache indices aligned with sleepData.
                if (statTime.equals(endTime)) {
                    saa.isSkip = true;
                    sleepArcAngleList.add(saa);
                    continue;
                } else {
                    saa.startAngle = computeSleepAngleForTime(statTime);
                    float endAngle = computeSleepAngleForTime(endTime);
                    // Both angles are shifted back by +90 so twelve o'clock becomes 0 before the
                    // wrap test. For example, 23:50 gives 265 and 00:10 gives -85, which become
                    // 355 and 5; since start > end, the sweep is 360 - 355 + 5 = 10 degrees.
                    saa.sweepAngle = computeSleepAngle(saa.startAngle + 90, endAngle +  90);
                }

                sleepArcAngleList.add(saa);
            }

            if (saa.isSkip) continue;

            DailyResult.SleepData sd = sleepData[i];
            // Status 1 to 4 selects the deep, light, REM or awake paint.
            switch (sd.status) {
                case 1:
                    paint = mDeepStatusPaint;
                    break;
                case 2:
                    paint = mLightStatusPaint;
                    break;
                case 3:
                    paint = mRemStatusPaint;
                    break;
                case 4:
                    paint = mAwakeStatusPaint;
                    break;
            }

            canvas.drawArc(rectF, saa.startAngle,
                    saa.sweepAngle * mAnimCurrentValue, false, paint);
        }
    }

    // 绘制刻度线
    private void drawScale(Canvas canvas) {
        canvas.save();
        // Each tick begins 3px inside the outer ring's 32px stroke, at y = 35, and is 20px long.
        int starY = (int) (mSideRingPaint.getStrokeWidth() + SCALE_MARGIN);
        int stopY = starY + SCALE_LENGTH;
        int starX = mWidth / 2;
        int stopX = starX;
        int rotateAngle = 15 ; // 圆钟圆盘平分成24分, 分别对应24小时
        int px = mWidth / 2; // 旋转的x轴
        // Rotates around (mWidth / 2, mRadius), which is the centre of the side ring rectangle, so
        // every tick points at the middle.
        int py = mRadius; // 旋转的y轴
        // 画布绕x,y坐标旋转一周,画多少条线, 线与线之间画布转多少角度
        for (int i = 0; i < 24; i++) { //24 = 360 / 15
            canvas.drawLine(starX, starY, stopX, stopY, mScalePaint);
            canvas.rotate(rotateAngle, px, py);
        }
        canvas.restore();
    }

    // 绘制分数文本
    private void drawScoreText(Canvas canvas) {
        int currentScore = 0;
        if (mDailyResult != null) {
            // The score counts up with the animation and is truncated, so 80 at progress 0.5 shows
            // 40. When there is no data, it shows 0.
            currentScore = (int) (mScore * mAnimCurrentValue);
        }
        // 文本长度
        float textLen = mScoreTextPaint.measureText(String.valueOf(currentScore));
        Paint.FontMetrics metrics = mScoreTextPaint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        // Adding a quarter of the font's full height to the centre line puts the digits' visual
        // middle near the ring centre.
        float textBaseline = mRadius + textHeight / 4; // 文本底线
        canvas.drawText(String.valueOf(currentScore), mWidth / 2 - textLen / 2, textBaseline, mScoreTextPaint);
    }

    // 绘制分数下方文本
    private void drawScoreBelowText(Canvas canvas) {
        String text = getResources().getString(R.string.sleep_report_score);
        float textLen = mScoreBelowTextPaint.measureText(text);
        // The baseline sits half the score text size plus the caption size below the centre:
        // mRadius + 100 + 40.
        canvas.drawText(text, mWidth / 2 - textLen / 2, mRadius + SCORE_TEXT_SIZE / 2 + SCORE_BELOW_TEXT_SIZE, mScoreBelowTextPaint);
    }

    /**
     * 通過時間計算角度
     *
     * @param time
     * @return 返回角度
     */
    private float computeSleepAngleForTime(String time) {
        // Expects "H:m:s" with three numeric fields; any other format makes the split or the parse
        // throw.
        String[] strs = time.split(":");
        float hour = Integer.parseInt(strs[0]);
        float minute = Integer.parseInt(strs[1]);
        float second = Integer.parseInt(strs[2]);
        // Folds 24-hour times onto a 12-hour dial, so 13:00 and 1:00 share an angle. 12 stays 12
        // and maps to 270, which is the same direction as 0:00 at -90.
        if (hour > 12) {
            hour = hour - 12;
        }
        // The dial uses 30 degrees per hour, 0.5 per minute and 1/120 per second, minus 90 so that
        // 0:00 points up. For example, 11:15:00 gives 330 + 7.5 - 90 = 247.5.
        float angle = hour * 30 + minute * ((float) 30 / (float) 60) + second * ((float) 30 / (float) 3600) - 90;
        return angle;
    }

    /**
     * 计算圆环角度
     */
    public void computeSleepAngle() {
        mSleepStartAngle = computeSleepAngleForTime(mStartSleepTime);
        mSleepEndAngle = computeSleepAngleForTime(mEndSleepTime);
        // When the start is past the end, the span crosses twelve o'clock. For example, 247.5 to
        // 105 gives 360 - 247.5 + 105 = 217.5.
        if (mSleepStartAngle > mSleepEndAngle) {
            mSleepScoreAngle = 360 - mSleepStartAngle + mSleepEndAngle;
        } else {
            mSleepScoreAngle = mSleepEndAngle - mSleepStartAngle;
        }
    }

    public float computeSleepAngle(float startAngle, float endAngle) {
        float sleepAngel = 0;
        // Clockwise span from start to end, adding a full turn when the end is numerically
        // smaller. Equal angles give 0 rather than 360.
        if (startAngle > endAngle) {
            sleepAngel = 360 - startAngle + endAngle;
        } else {
            sleepAngel = endAngle - startAngle;
        }
        return sleepAngel;
    }

    public void startAnimation(long duration) {
        if (mValueAnim != null) {
            // Cancels an earlier run so that two animators do not fight over mAnimCurrentValue.
            mValueAnim.cancel();
        }
        // The animation runs from 0 to 1 and eases in and out, so the arcs grow slowly, then
        // faster, then slowly again.
        mValueAnim = ValueAnimator.ofFloat(0, 1);
        mValueAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mValueAnim.setDuration(duration);
        mValueAnim.addUpdateListener(mValueAnimUpdateListener);
        mValueAnim.start();
    }

    public void setData(DailyResult sleepReport, AnimatorUpdateCallback animatorUpdateCallback) {
        mDailyResult = sleepReport;
        // Reads data.score directly, so sleepReport and its data must be non-null. The score is
        // treated as a percentage of a full turn.
        mScore = mDailyResult.data.score;
        mAnimatorUpdateCallback = animatorUpdateCallback;
        mSleepScoreAngle = ((float) mScore / 100.0f)  * 360;
        // Clearing both caches forces the segment angles to be recomputed from the new report on
        // the next draw.
        mSleepArcAngleOutsideList.clear();
        mSleepArcAngleInnerList.clear();
    }

    public void reset() {
        // With no report, the arcs and segments are skipped and the score shows 0. The angle
        // caches stay filled until the next setData call.
        this.mDailyResult = null;
        postInvalidate();
    }

    public interface AnimatorUpdateCallback {
        void onAnimationUpdate(float value);
    }
}
