/*
 * Draws a month of nightly sleep as horizontal stacked bars, with one row per day running from top
 * to bottom, an hour scale from 0 to 18 hours along the bottom and day labels on the left.
 * setChartData copies the caller's list, pads it with blank days so it starts and ends on a
 * Sunday, then invalidates. onDraw derives the per-hour and per-day spacing from the current size
 * and the padded list, then draws the axes, the alternating week bands and the bars in that order.
 * The view size comes from onSizeChanged, and the wrap_content size comes from the dp constants
 * set in the constructor.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.model.SleepCycleChartBean;
import com.obvera.mh.model.SleepDurationBean;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthSleepCycleChartView extends View {

    // view宽、高
    private int width;
    /**
     * Last size reported by onSizeChanged; every drawing coordinate is computed from these two
     * fields.
     */
    private int height;

    // x、y轴item的宽、高度
    private float xItemWidth;
    /**
     * Both are recomputed on every onDraw: xItemWidth is the pixel width of one hour and
     * yItemHeight is the vertical distance between consecutive days.
     */
    private float yItemHeight;

    // 默认宽、高
    private int defaultWidth;
    private int defaultHeight;

    // 矩形框
    private RectF rectF = new RectF();

    // 数据集合
    private List<SleepCycleChartBean> beanList;

    // 颜色
    private int commonColor;
    private int sundayColor;
    private int deepColor;
    private int lightColor;
    private int remColor;
    private int awakeColor;
    private int bgGraLeftColor;
    private int bgGraRightColor;

    // 各区域尺寸
    private int xAxisHeight; // x轴坐标高度
    private int xAxisTextHeight; // x轴文字区域高度
    private int yAxisWidth; // y轴坐标宽度
    private int yAxisTextHeight; // y轴文字区域高度
    private int drawHeight; // 图表区域高度
    private int axisPadding; // x轴和y轴padding
    private int columnHeight; // 柱形图高度/宽度

    // 颜色渐变
    private LinearGradient shader;

    // 画笔
    private TextPaint textPaint;
    private Paint coordinatePaint;
    private Paint columnPaint;
    private Paint bgPaint;

    // 字体大小
    private int xAxisTextSize;
    private int yAxisTextSize;

    public MonthSleepCycleChartView(Context context) {
        this(context, null);
    }

    public MonthSleepCycleChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthSleepCycleChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        xAxisHeight = MUtil.dp2px(context, 3);
        xAxisTextHeight = MUtil.dp2px(context, 30);
        yAxisWidth = MUtil.dp2px(context, 30);
        yAxisTextHeight = MUtil.dp2px(context, 20);
        drawHeight = MUtil.dp2px(context, 250);
        axisPadding = MUtil.dp2px(context, 10);
        columnHeight = MUtil.dp2px(context, 3);

        defaultWidth = MUtil.dp2px(context, 340);
        // Sums the vertical strips the drawing uses: top padding, chart body, bottom padding, tick
        // marks and the hour-label strip, about 10 + 250 + 10 + 3 + 30 = 303 dp.
        defaultHeight = axisPadding // 图表上边留出的padding
                + drawHeight // 图表区域
                + axisPadding // 图表下边留出的padding
                + xAxisHeight // 坐标轴
                + xAxisTextHeight;  // 文字

        commonColor = getResources().getColor(R.color.gray2);
        sundayColor = getResources().getColor(R.color.green2);
        deepColor = getResources().getColor(R.color.green3);
        lightColor = getResources().getColor(R.color.green2);
        remColor = getResources().getColor(R.color.green1);
        awakeColor = getResources().getColor(R.color.gray1);
        // ANDing with 0xffffff clears the alpha byte, so the gradient's right end is fully
        // transparent gray4. The 0x19ffffff mask keeps at most the 0x19 alpha bits, which gives an
        // opaque gray3 roughly 10% opacity at the left end.
        bgGraRightColor = getResources().getColor(R.color.gray4) & 0xffffff;
        bgGraLeftColor = getResources().getColor(R.color.gray3) & 0x19ffffff;

        xAxisTextSize = MUtil.sp2px(context, 10);
        yAxisTextSize = MUtil.sp2px(context, 12);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(commonColor);

        coordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setColor(commonColor);

        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.FILL);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no data yet, or an empty set, the view stays blank; the guard also keeps the
        // size-minus-one division below away from an empty list.
        if (beanList == null || beanList.isEmpty()) {
            return;
        }

        // The width left after the label column and three paddings is split into 18 one-hour
        // steps, matching the 1080-minute scale in drawColumn. For example, width 1000, yAxisWidth
        // 60 and axisPadding 20 give (1000 − 60 − 60) / 18 ≈ 48.9 px per hour.
        xItemWidth = (width - yAxisWidth - (axisPadding * 3)) / 18.0F;
        // Spaces the days so the first row sits at the top of the chart body and the last at its
        // bottom; 36 padded rows over 500 px give 500 / 35 ≈ 14.3 px per day.
        yItemHeight = (float) drawHeight / (beanList.size() - 1);

        // The week bands are painted before the bars so the bars stay on top of them.
        drawXAxis(canvas);
        drawYAxis(canvas);
        drawBackGround(canvas);
        drawColumn(canvas);
    }

    private void drawXAxis(Canvas canvas) {
        textPaint.setTextSize(xAxisTextSize);

        // Walks the 19 hour marks from 0 to 18 but draws only the even ones, so ticks and labels
        // appear at 0hr, 2hr, … 18hr.
        for (int i = 0; i <= 18; i++) {
            if (i % 2 == 0) {
                // 坐标线
                canvas.drawLine(yAxisWidth + axisPadding + xItemWidth * i,
                        height - xAxisTextHeight - xAxisHeight,
                        yAxisWidth + axisPadding + xItemWidth * i,
                        height - xAxisTextHeight,
                        coordinatePaint);

                // 文字
                canvas.drawText(i + "hr",
                        yAxisWidth + axisPadding + xItemWidth * i,
                        MUtil.getBaseLine(textPaint, height, xAxisTextHeight),
                        textPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas) {
        textPaint.setTextSize(yAxisTextSize);

        // 坐标点 和 文字（每7天显示一个，按先后顺序显示）
        for (int i = 0; i <= (beanList.size() - 1) / 7; i++) {
            SleepCycleChartBean bean = beanList.get(i * 7);
            textPaint.setColor(bean.isCurrMonth() ? sundayColor : commonColor);
            canvas.drawText(bean.getDay(), yAxisWidth / 2,
                    MUtil.getBaseLine(textPaint, axisPadding + yItemHeight * 7 * i + yAxisTextHeight / 2, yAxisTextHeight),
                    textPaint);

            // A 5 px dot marks the labelled row at the right edge of the label column; the bars
            // start axisPadding to its right.
            canvas.drawCircle(yAxisWidth, axisPadding + yItemHeight * 7 * i, 5, coordinatePaint);
        }
    }

    private void drawBackGround(Canvas canvas) {
        // Uses < so there is one band per full week between Sundays, and only even weeks are
        // shaded, which gives alternating stripes.
        for (int i = 0; i < (beanList.size() - 1) / 7; i++) {
            if (i % 2 == 0) {
                float left = yAxisWidth + axisPadding;
                float top = axisPadding + yItemHeight * 7 * i;
                float right = width - axisPadding * 2;
                float bottom = top + yItemHeight * 7;
                // The gradient runs horizontally from the faint left colour to the transparent
                // right colour and is rebuilt for each band, although every band has the same left
                // and right edges.
                shader = new LinearGradient(left, 0, right, 0,
                        bgGraLeftColor, bgGraRightColor,
                        Shader.TileMode.CLAMP);

                bgPaint.setShader(shader);
                canvas.drawRect(left, top, right, bottom, bgPaint);
            }
        }
    }

    private void drawColumn(Canvas canvas) {
        // Equals 18 × xItemWidth, so 1080 minutes (18 hours) of sleep fill the x scale exactly.
        int drawWidth = width - yAxisWidth - axisPadding * 3;
        for (int i = 0; i < beanList.size(); i++) {
            SleepCycleChartBean bean = beanList.get(i);
            // A row without a usable duration record draws nothing but keeps its vertical slot,
            // because a row's position comes from i alone.
            if (bean == null || bean.getLine() == null || bean.getLine().isNull()) {
                continue;
            }

            // 绘制柱状图
            SleepDurationBean sdb = bean.getLine();
            // Each stage's length is minutes × drawWidth / 1080 and starts where the previous
            // stage ended, placing deep, light, REM and awake end to end from the left edge. For
            // example, drawWidth 880 with 90 deep minutes gives about 73 px.
            float deepRight = yAxisWidth + axisPadding + (sdb.getDeep_duration_minute() * drawWidth / 1080);
            // Each segment is columnHeight tall and centred on the row's y; columnHeight / 2 is
            // integer division.
            rectF.set(yAxisWidth + axisPadding, axisPadding + yItemHeight * i - columnHeight / 2,
                    deepRight, axisPadding + yItemHeight * i + columnHeight / 2);
            columnPaint.setColor(deepColor);
            canvas.drawRect(rectF, columnPaint);

            float lightRight = deepRight + (sdb.getLight_duration_minute() * drawWidth / 1080);
            rectF.set(deepRight, axisPadding + yItemHeight * i - columnHeight / 2,
                    lightRight, axisPadding + yItemHeight * i + columnHeight / 2);
            columnPaint.setColor(lightColor);
            canvas.drawRect(rectF, columnPaint);

            float remRight = lightRight + (sdb.getRem_duration_minute() * drawWidth / 1080);
            rectF.set(lightRight, axisPadding + yItemHeight * i - columnHeight / 2,
                    remRight, axisPadding + yItemHeight * i + columnHeight / 2);
            columnPaint.setColor(remColor);
            canvas.drawRect(rectF, columnPaint);

            float awakeRight = remRight + (sdb.getAwake_duration_minute() * drawWidth / 1080);
            rectF.set(remRight, axisPadding + yItemHeight * i - columnHeight / 2,
                    awakeRight, axisPadding + yItemHeight * i + columnHeight / 2);
            columnPaint.setColor(awakeColor);
            canvas.drawRect(rectF, columnPaint);
        }
    }

    // 改变view大小（使wrap_content生效）
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the default measurement so that wrap_content yields the chart's default size
        // instead of filling the parent.
        setMeasuredDimension(getMeasuredLength(widthMeasureSpec, true),
                getMeasuredLength(heightMeasureSpec, false));
    }

    private int getMeasuredLength(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int result;
        if (specMode == MeasureSpec.EXACTLY) {//fill_parent或者精确值
            result = specSize;
        } else {//wrap_content
            // UNSPECIFIED returns the bare default size, while AT_MOST adds the view's padding to
            // the default and caps the result at the parent's limit.
            if (specMode == MeasureSpec.UNSPECIFIED) {
                result = isWidth ? defaultWidth : defaultHeight;
            } else {
                result = isWidth ? defaultWidth + padding : defaultHeight + padding;
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            }
        }
        return result;
    }

    /**
     * Keeps one internal list that is cleared on every call, so the caller's list is never padded.
     * invalidate runs even for null or empty input, which makes an old chart disappear.
     */
    public void setChartData(List<SleepCycleChartBean> data) {
        // 注意：防止没有数据时，前面显示有杂乱数据
        if (beanList == null) {
            beanList = new ArrayList<>();
        }
        beanList.clear();

        if (data != null && !data.isEmpty()) {
            beanList.addAll(data);
            getCompleteMonthData();
        }

        invalidate();
    }

    // 首尾补齐到周日，使数据按整周显示
    private void getCompleteMonthData() {
        // Padding is anchored on the first bean's date only, which MUtil splits into year, month
        // and day.
        int[] ymd = MUtil.getYearMonthDay(beanList.get(0).getDate());

        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence ymd[1] - 1. Stepping back a day at a time and
        // prepending until DAY_OF_WEEK is 1 (Sunday) makes the list start on a Sunday. A Wednesday
        // start adds Tue, Mon and Sun; a Sunday start adds nothing.
        cal.set(ymd[0], ymd[1] - 1, ymd[2]);
        while (cal.get(Calendar.DAY_OF_WEEK) != 1) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            addBeanList(cal.getTimeInMillis(), true);
        }

        // Passing ymd[1] without the -1 gives the same day one month after the first date. The
        // loop appends days from there up to and including the next Sunday, and if that day is
        // already a Sunday only it is appended. Calendar's lenient mode rolls a day like the 31st
        // into the following month.
        cal.set(ymd[0], ymd[1], ymd[2]); // 月份多了一个月
        while (cal.get(Calendar.DAY_OF_WEEK) != 1) {
            addBeanList(cal.getTimeInMillis(), false);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        addBeanList(cal.getTimeInMillis(), false);
    }

    private void addBeanList(long millisTime, boolean isBefore) {
        // Builds a blank filler day with only a date and currMonth false, so its label uses the
        // common colour. Prepending when isBefore is set is what leaves the backward loop's days
        // in ascending order.
        String date = MUtil.getStringFormatDate(millisTime, "yyyy-MM-dd");
        SleepCycleChartBean bean = new SleepCycleChartBean();
        bean.setDate(date);
        bean.setCurrMonth(false);

        if (isBefore) {
            beanList.add(0, bean);
        } else {
            beanList.add(bean);
        }
    }
}
