/*
 * Draws a month of sleep as vertical columns, one per day along the x axis, on a 24-hour y scale
 * whose bottom is labelled 18:00 and whose labels wrap through midnight back to 18:00 at the top.
 * setChartData copies the data and pads it to run from Sunday to Sunday. onDraw then derives
 * per-day and per-hour spacing from the view size and draws the day ticks, the hour scale on the
 * right and each day's sleep segments. All segments of one day share a single vertical gradient.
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
import com.obvera.mh.model.SleepTimeChartBean;
import com.obvera.mh.model.StartEndBean;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MonthSleepTimeChartView extends View {

    // view宽、高
    private int width;
    private int height;

    // x、y轴item的宽、高度
    private float xItemWidth;
    /**
     * Both are recomputed in onDraw: the horizontal distance between days and the pixel height of
     * one hour.
     */
    private float yItemHeight;

    // 默认宽、高
    private int defaultWidth;
    private int defaultHeight;

    // 矩形框
    private RectF rectF = new RectF();

    // 数据集合
    private List<SleepTimeChartBean> beanList;

    // 各区域尺寸
    private int xAxisHeight; // x轴坐标高度
    private int xAxisTextHeight; // x轴文字区域高度
    private int yAxisWidth; // y轴坐标宽度
    private int yAxisTextHeight; // y轴文字区域高度
    private int drawHeight; // 图表区域高度
    private int paddingTop; // 画布顶部padding
    private int xLeftPadding; // x轴坐标左、右padding
    private int xRightPadding;
    private int columnWidth; // 柱形图高度/宽度
    private int bottomY; // 画布底部y轴坐标，真正的画布往下
    /**
     * Set to the padded list size on every onDraw and used as drawXAxis's loop bound.
     */
    private int xCoordinateNum; // x轴坐标系的个数

    // 颜色渐变
    private LinearGradient shader;

    // 画笔
    private TextPaint textPaint;
    private Paint coordinatePaint;
    private Paint columnPaint;
    private Paint bgPaint;
    private Paint linePaint;

    // 字体大小
    private int xAxisTextSize;
    private int yAxisTextSize;

    private int commonColor;
    private int sundayColor;
    private int columnGraTopColor;
    private int columnGraBottomColor;
    private int BgGraTopColor;
    private int BgGraBottomColor;
    private int lineColor;
    private int bgColor;

    public MonthSleepTimeChartView(Context context) {
        this(context, null);
    }

    public MonthSleepTimeChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthSleepTimeChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        xAxisHeight = MUtil.dp2px(context, 3);
        xAxisTextHeight = MUtil.dp2px(context, 30);
        yAxisWidth = MUtil.dp2px(context, 30);
        yAxisTextHeight = MUtil.dp2px(context, 20);
        drawHeight = MUtil.dp2px(context, 140);
        paddingTop = MUtil.dp2px(context, 10);
        xLeftPadding = MUtil.dp2px(context, 30);
        xRightPadding = MUtil.dp2px(context, 10);
        columnWidth = MUtil.dp2px(context, 2);

        defaultWidth = MUtil.dp2px(context, 340);
        // About 10 + 140 + 3 + 30 = 183 dp; unlike the cycle chart, there is no padding strip
        // below the chart body.
        defaultHeight = paddingTop // 图表上边留出的padding
                + drawHeight // 图表区域
                + xAxisHeight // 坐标轴
                + xAxisTextHeight;  // 文字

        xAxisTextSize = MUtil.sp2px(context, 12);
        yAxisTextSize = MUtil.sp2px(context, 10);

        commonColor = getResources().getColor(R.color.gray2);
        sundayColor = getResources().getColor(R.color.green2);
        lineColor = getResources().getColor(R.color.gray2) & 0x19ffffff;
        bgColor = getResources().getColor(R.color.green2) & 0x4cffffff;
        // Column gradient colours, with green1 at the bottom of a day's sleep fading to green3 at
        // its top.
        columnGraTopColor = getResources().getColor(R.color.green3);
        columnGraBottomColor = getResources().getColor(R.color.green1);
        BgGraTopColor = getResources().getColor(R.color.gray3) & 0xffffff;
        BgGraBottomColor = getResources().getColor(R.color.gray4) & 0x4cffffff;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        coordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setColor(commonColor);

        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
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

        if (beanList == null || beanList.isEmpty()) {
            return;
        }

        xCoordinateNum = beanList.size();
        // Spreads the days so the first column sits at xLeftPadding and the last at width −
        // xRightPadding − yAxisWidth, just left of the hour scale. For example, width 1000,
        // paddings 60 and 20, yAxisWidth 60 and 36 days give 860 / 35 ≈ 24.6 px per day.
        xItemWidth = (float) (width - xLeftPadding - xRightPadding - yAxisWidth) / (xCoordinateNum - 1);
        // Splits the body into 24 hour steps, the same height that 86400 seconds span in
        // drawSegmentColumn.
        yItemHeight = (float) (drawHeight) / 24;
        // Marks the bottom of the chart body; the day ticks hang below it and the hour scale
        // counts upward from it.
        bottomY = paddingTop + drawHeight;

        drawXAxis(canvas);
        drawYAxis(canvas);
        drawSegmentColumn(canvas);
    }

    private void drawXAxis(Canvas canvas) {
        textPaint.setTextSize(xAxisTextSize);

        // 先画坐标点和文字
        SleepTimeChartBean bean;
        // Only every seventh day gets a tick and a label, and after padding these are the Sundays.
        // The label colour singles out days belonging to the displayed month.
        for (int i = 0; i < xCoordinateNum; i++) {
            bean = beanList.get(i);

            // 防止过于密集，每7天画一个
            if (i % 7 == 0) {
                // 坐标线
                canvas.drawLine(xLeftPadding + xItemWidth * i, bottomY,
                        xLeftPadding + xItemWidth * i, bottomY + xAxisHeight,
                        coordinatePaint);
                // 文字
                textPaint.setColor(bean.isCurrMonth() ? sundayColor : commonColor);
                canvas.drawText(bean.getDay(),
                        xLeftPadding + xItemWidth * i,
                        MUtil.getBaseLine(textPaint, height, xAxisTextHeight),
                        textPaint);
            }
        }
    }

    private void drawCover(Canvas canvas) {
        float top = paddingTop + yItemHeight * 11;
        float bottom = paddingTop + yItemHeight * 20;
        canvas.drawLine(0, top, width, top, linePaint);
        bgPaint.setShader(null);
        canvas.drawRect(0, top, width, bottom, bgPaint);
        canvas.drawLine(0, bottom, width, bottom, linePaint);

        // 渐变色
        shader = new LinearGradient(0, top, 0, bottom,
                BgGraTopColor, BgGraBottomColor,
                Shader.TileMode.CLAMP);

        bgPaint.setShader(shader);

        int weekNum = (xCoordinateNum - 1) / 7;
        float left;
        float right;
        for (int i = 0; i < weekNum; i++) {
            if (i % 2 == 0) {
                left = xLeftPadding + xItemWidth * 7 * i;
                right = left + xItemWidth * 7;
                canvas.drawRect(left, top, right, bottom, bgPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas) {
        textPaint.setColor(commonColor);
        textPaint.setTextSize(yAxisTextSize);
        float yTextBaseLine;
        // Draws 25 dots for hours 0 to 24 upward from bottomY at x = width − yAxisWidth. Every
        // third dot gets a label shifted by 18 hours, so from the bottom they read 18:00, 21:00,
        // 00:00, 03:00 and so on; i = 24 gives (24 + 18) % 24 = 18 at the top.
        for (int i = 0; i < 25; i++) {
            // 坐标点
            canvas.drawCircle(width - yAxisWidth, bottomY - yItemHeight * i, 3, coordinatePaint);

            // 坐标文字
            if (i % 3 == 0) {
                yTextBaseLine = bottomY - yItemHeight * i + yAxisTextHeight / 2;
                canvas.drawText(String.format(Locale.getDefault(), "%02d:00", (i + 18) % 24),
                        width - yAxisWidth / 2,
                        MUtil.getBaseLine(textPaint, yTextBaseLine, yAxisTextHeight),
                        textPaint);
            }
        }
    }

    private void drawSegmentColumn(Canvas canvas) {
        for (int i = 0; i < beanList.size(); i++) {
            List<StartEndBean> line = beanList.get(i).getLine();
            // A day with no segments draws nothing but keeps its x slot, because a column's x
            // comes from i alone.
            if (line == null || line.isEmpty()) {
                continue;
            }

            // 一天为86400秒
            float bottom = bottomY - line.get(0).getStart() * drawHeight / 86400;
            float top = bottomY - line.get(line.size() - 1).getEnd() * drawHeight / 86400;
            // One gradient per day runs from the first segment's start to the last segment's end,
            // so the colour follows position across the whole night instead of restarting in each
            // segment.
            shader = new LinearGradient(0, bottom, 0, top,
                    columnGraBottomColor,
                    columnGraTopColor,
                    Shader.TileMode.CLAMP);
            columnPaint.setShader(shader);
            for (int j = 0; j < line.size(); j++) {
                // 绘制柱状图
                if (!line.get(j).isNull()) {
                    rectF.set(xLeftPadding + xItemWidth * i - columnWidth / 2,
                            bottomY - line.get(j).getEnd() * drawHeight / 86400,
                            xLeftPadding + xItemWidth * i + columnWidth / 2,
                            bottomY - line.get(j).getStart() * drawHeight / 86400);
                    // Using half the width as the corner radius (integer division) rounds off both
                    // bar ends.
                    canvas.drawRoundRect(rectF, columnWidth / 2, columnWidth / 2, columnPaint);
                }
            }
        }
    }

    // 改变view大小（使wrap_content生效）
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Makes wrap_content use the default size, as in the cycle chart.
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
            // UNSPECIFIED returns the bare default, while AT_MOST adds padding and caps the result
            // at the parent's limit.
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
     * Copies into an internal list so the caller's list is never padded, and invalidates even on
     * null or empty input so a previous chart is cleared.
     */
    public void setChartData(List<SleepTimeChartBean> data) {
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
        SleepTimeChartBean bean = beanList.get(0);
        int[] ymd = MUtil.getYearMonthDay(bean.getDate());

        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based. Stepping back and prepending until DAY_OF_WEEK is 1
        // makes the list begin on a Sunday; a Sunday start adds nothing.
        cal.set(ymd[0], ymd[1] - 1, ymd[2]);
        while (cal.get(Calendar.DAY_OF_WEEK) != 1) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            addBeanList(cal.getTimeInMillis(), true);
        }

        // The unadjusted month gives the first date's day one month later. The loop appends from
        // there through the next Sunday inclusive, and Calendar leniency rolls overflowing days
        // into the following month.
        cal.set(ymd[0], ymd[1], ymd[2]); // 月份多了一个月
        while (cal.get(Calendar.DAY_OF_WEEK) != 1) {
            addBeanList(cal.getTimeInMillis(), false);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        addBeanList(cal.getTimeInMillis(), false);
    }

    private void addBeanList(long millisTime, boolean isBefore) {
        // Builds a filler day holding only a date and currMonth false; prepending keeps the
        // backward-padded days in ascending order.
        SleepTimeChartBean msb = new SleepTimeChartBean();
        msb.setDate(MUtil.getStringFormatDate(millisTime, "yyyy-MM-dd"));
        msb.setCurrMonth(false);

        if (isBefore) {
            beanList.add(0, msb);
        } else {
            beanList.add(msb);
        }
    }
}
