/*
 * Draws one calendar day cell: the day number in the upper half and, when a score is set, a filled
 * circle centered at three quarters of the height with the score on it and an optional star.
 * setDayAndScore binds a DayScoreBean: setText picks the day color from the month and weekend
 * flags and the circle color from the score bands in getLayerColor, then the click listener and,
 * for current-month days, a borderless ripple background are attached. Each setter stores its
 * value and calls invalidate, so onDraw reads only the fields. Colors, sizes and the star come
 * from SleepEvaluateCalendar attributes with resource defaults.
 */
package com.obvera.mh.view.chartView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.model.DayScoreBean;
import com.obvera.mh.util.ImageUtils;
import com.obvera.mh.util.MUtil;

/**
 * 自定义日视图
 */
public class DayTextView extends View {

    //日期或者分数字体颜色
    private int dayTextColor;
    private int scoreTextColor;

    //日期或者分数字体大小
    private int dayTextSize;
    private int scoreTextSize;

    //三个分数等级颜色
    private int color_hig;
    private int color_mid;
    private int color_low;

    //圆形层图大小
    private int layerRadius;

    //当前月的工作日颜色和周末颜色
    private int work_day_color;
    /**
     * These three colors are read only by setText, which copies one of them into dayTextColor.
     */
    private int weekend_color;
    private int other_month_color;

    //分数背景圆的颜色
    private int layerColor;

    private int width;
    private int height;
    /**
     * Day number as drawn; 0 until a day is set.
     */
    private int day;
    /**
     * -1 means no score: onDraw then skips the circle, the star and the score text.
     */
    private int score = -1;
    private Bitmap bestStar;
    /**
     * The star is drawn only when a score is also present.
     */
    private boolean isBestScore = false;

    /**
     * 文字画笔和背景圆画笔，使用时改变颜色和字体大小
     */
    private TextPaint textPaint;
    private Paint layerPaint;

    /**
     * 日期
     */
    private String mDate;

    /**
     * 默认宽高，用于 wrap_content
     */
    private int defaultWidth;
    private int defaultHeight;


    public DayTextView(Context context) {
        this(context, null);
    }

    public DayTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // Each attribute falls back to a resource color or a fixed sp or dp size when the layout
        // leaves it unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SleepEvaluateCalendar, defStyleAttr, 0);


        dayTextColor = typedArray.getColor(R.styleable.SleepEvaluateCalendar_dayTextColor, getResources().getColor(R.color.gray3));
        scoreTextColor = typedArray.getColor(R.styleable.SleepEvaluateCalendar_scoreTextColor, getResources().getColor(R.color.colorWhite));
        dayTextSize = typedArray.getDimensionPixelSize(R.styleable.SleepEvaluateCalendar_dayTextSize, MUtil.sp2px(context, 12));
        scoreTextSize = typedArray.getDimensionPixelSize(R.styleable.SleepEvaluateCalendar_scoreTextSize, MUtil.sp2px(context, 14));
        color_hig = typedArray.getColor(R.styleable.SleepEvaluateCalendar_color_hig, getResources().getColor(R.color.green1));
        color_mid = typedArray.getColor(R.styleable.SleepEvaluateCalendar_color_mid, getResources().getColor(R.color.green3));
        color_low = typedArray.getColor(R.styleable.SleepEvaluateCalendar_color_low, getResources().getColor(R.color.gray2));
        // Read with getInt and passed straight to drawCircle as a pixel radius.
        layerRadius = typedArray.getInt(R.styleable.SleepEvaluateCalendar_layerRadius, MUtil.dp2px(context, 15));
        int bestStarId = typedArray.getResourceId(R.styleable.SleepEvaluateCalendar_bestStarIcon, R.drawable.ic_best_star);
        // Recycled after the last read; the array must not be used past this point.
        typedArray.recycle();


        work_day_color = getResources().getColor(R.color.gray3);
        weekend_color = getResources().getColor(R.color.green2);
        other_month_color = getResources().getColor(R.color.colorWhite);


        //默认背景颜色 是中等高度的颜色
        layerColor = color_mid;

        // Used by onMeasure for each side that is AT_MOST or UNSPECIFIED.
        defaultWidth = MUtil.dp2px(context, 48);
        defaultHeight = MUtil.dp2px(context, 67);

        // Decoded from the attribute's drawable, or ic_best_star when none is given.
        bestStar = ImageUtils.getBitmapFromDrawable(context, bestStarId);


        //抗锯齿
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layerPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * 当View被第一次测量大小，大小发生变化时调用，去拿 view 的确切大小 w 和 h
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.setColor(dayTextColor);
        textPaint.setTextSize(dayTextSize);
        // The score call below passes height and height / 2 where this one passes height / 2
        // twice, placing the score text half a view lower, in the circle's half.
        canvas.drawText(String.valueOf(day), width / 2, MUtil.getBaseLine(textPaint, height / 2, height / 2), textPaint);

        //有分数时绘制分数和绘制分数背景
        if (score != -1) {
            layerPaint.setColor(layerColor);
            // Center at width / 2 and three quarters of the height, the middle of the lower half.
            canvas.drawCircle(width / 2, height * 3f / 4f, layerRadius, layerPaint);

            //是最优分数绘制星星
            if (isBestScore) {
                // The star's top-left corner sits at the top-left of the circle's bounding square;
                // it is drawn before the score text so the text stays on top.
                canvas.drawBitmap(bestStar, width / 2 - layerRadius, height * 3f / 4f - layerRadius, null);
            }

            //在背景之上写字
            textPaint.setColor(scoreTextColor);
            textPaint.setTextSize(scoreTextSize);
            canvas.drawText(String.valueOf(score), width / 2, MUtil.getBaseLine(textPaint, height, height / 2), textPaint);
        }

    }

    /**
     * wrap_content 时使用默认宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both AT_MOST or both UNSPECIFIED take both defaults; otherwise a non-exact width takes
        // defaultWidth with the given height, and a non-exact height takes defaultHeight with the
        // given width; with both EXACTLY no branch matches and super's result stays.
        if ((widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST)
                || (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED)) {
            setMeasuredDimension(defaultWidth, defaultHeight);
        } else if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(defaultWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(widthSize, defaultHeight);
        }

    }


    /**
     * 动态设置日期的颜色和分数的颜色
     */
    public void setDayTextColor(int dayTextColor) {
        this.dayTextColor = dayTextColor;
        // Holds only until the next setText, which picks dayTextColor from the month and weekend
        // flags.
        invalidate();
    }

    public void setScoreTextColor(int scoreTextColor) {
        this.scoreTextColor = scoreTextColor;
        invalidate();
    }

    public void setTextColors(int dayTextColor, int scoreTextColor) {
        this.dayTextColor = dayTextColor;
        this.scoreTextColor = scoreTextColor;
        invalidate();
    }

    /**
     * 设置工作日颜色，周末颜色和非当前月颜色
     */
    public void setDayColors(int work_day_color, int weekend_color, int other_month_color) {
        // Only the next setDayAndScore applies these, since dayTextColor is chosen in setText, not
        // in onDraw.
        this.work_day_color = work_day_color;
        this.weekend_color = weekend_color;
        this.other_month_color = other_month_color;
        invalidate();
    }


    /**
     * 动态设置日期和分数的字体大小
     *
     * @param dayTextSize dayTextSize
     */
    public void setDayTextSize(int dayTextSize) {
        this.dayTextSize = dayTextSize;
        invalidate();
    }

    public void setScoreTextSize(int scoreTextSize) {
        this.scoreTextSize = scoreTextSize;
        invalidate();
    }

    public void setTextSizes(int dayTextSize, int scoreTextSize) {
        this.dayTextSize = dayTextSize;
        this.scoreTextSize = scoreTextSize;
        invalidate();
    }


    /**
     * 动态设置日期和分数的值
     */

    public void setDay(int day) {
        this.day = day;
        invalidate();
    }

    public void setScore(int score) {
        this.score = score;

        // Recomputed from the new score, replacing any color set by setLayerColor.
        this.layerColor = getLayerColor();

        invalidate();
    }

    public int getScore() {
        return score;
    }

    /**
     * Date string of the last bound bean; null before any bind.
     */
    public String getData() {
        return mDate;
    }


    /**
     * 设置最佳分数的星星图标
     */
    public void setBestStart(Bitmap bestStar) {
        this.bestStar = bestStar;
        invalidate();
    }

    /**
     * 设置是否是最佳分数
     */
    public void setBestScore(boolean bestScore) {
        isBestScore = bestScore;
        invalidate();
    }

    /**
     * 设置背景圆半径
     */
    public void setLayerRadius(int layerRadius) {
        this.layerRadius = layerRadius;
        invalidate();
    }

    /**
     * 设置文字
     *
     * @param day            当前日期
     * @param score          当日分数
     * @param isWeekend      是否是周末
     * @param isCurrentMonth 是否是当月
     * @param isBestScore    是否是最佳睡眠
     */
    private void setText(int day, int score, boolean isWeekend, boolean isCurrentMonth, boolean isBestScore) {
        //当前的日期
        this.day = day;
        //根据分数绘制背景layer
        this.score = score;
        //设置最佳分数
        this.isBestScore = isBestScore;

        //当月的日期颜色，是工作日或者周末颜色 或者非当月日期
        this.dayTextColor = isCurrentMonth ? (isWeekend ? weekend_color : work_day_color) : other_month_color;

        //根据当月分数来设置 layer的颜色
        this.layerColor = getLayerColor();

        // getLayerColor reads the score field, so score has to be stored before the layer color is
        // computed above.
        invalidate();
    }

    /**
     * 根据分数获取layer颜色
     */
    public int getLayerColor() {
        int layerColor;
        // Bands: above 85 high, 75 through 85 mid, below 75 low; e.g. 86 is high, 85 and 75 are
        // mid, 74 and the no-score -1 are low.
        if (score > 85) {
            layerColor = color_hig;
        } else if (score >= 75) {
            layerColor = color_mid;
        } else {
            layerColor = color_low;
        }
        return layerColor;
    }

    /**
     * 设置背景圆的颜色
     *
     * @param layerColor color
     */
    public void setLayerColor(int layerColor) {
        // Holds until the next setScore or setText recomputes the band color.
        this.layerColor = layerColor;
        invalidate();
    }


    /**
     * 与数据绑定
     */
    public void setDayAndScore(DayScoreBean ds, OnClickListener onClickListener) {
        // A null bean changes nothing, keeping the previous day, score and listener.
        if (ds != null) {
            this.setText(ds.getDay(), ds.getScore(), ds.isWeekend(), ds.isCurrMonth(), ds.isBestScore());
            mDate = ds.getDate();
            // mDate is stored before the listener is attached, so a click handler can read it
            // through getData.
            this.setOnClickListener(onClickListener);
            //当月日期使用自定义点击背景
            if (ds.isCurrMonth()) {
                // Only current-month days get the ripple background.
                setItemBackground();
            }
        }
    }


    /**
     * 设置点击的背景色
     */
    @TargetApi(21)
    private void setItemBackground() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectableItemBackgroundBorderless attribute to a resource id and
        // uses it as the background; that attribute belongs to API 21, which the annotation
        // declares.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
        this.setBackgroundResource(typedValue.resourceId);
    }


}
