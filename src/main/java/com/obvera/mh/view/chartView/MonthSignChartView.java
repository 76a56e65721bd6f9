/*
 * Draws a month as a chart in a custom Android view, either as one gradient bar per day spanning a
 * min–max range or as a pair of side-by-side columns per day. A setter picks the chart type,
 * copies the data and pads it out to whole Sunday-to-Sunday weeks, then calls invalidate. onDraw
 * derives the spacing from the padded list size and the y-axis settings, stores it in fields, and
 * then calls the helpers in order: x axis, y axis, background, then the bars. The draw helpers
 * rely on those fields, so they are only meaningful when called from onDraw after that setup.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.obvera.mh.model.MinMaxBean;
import com.obvera.mh.model.MinMaxChartBean;
import com.obvera.mh.model.TwoValueChartBean;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月的单次签到图表
 */
public class MonthSignChartView extends View {
    /**
     * Values of chartType; the setters assign them, and the chartType styleable attribute can also
     * supply them.
     */
    public static final int ROUND_RECT = 0;
    public static final int TWO_COLUMN = 1;

    private TextPaint textPaint;
    private int commonColor;
    private int sundayColor;
    private int lineColor;

    private int columnGraTopColor;
    private int columnGraBottomColor;

    private int bgGraTopColor;
    private int bgGraBottomColor;

    private int leftColumnColor;
    private int rightColumnColor;

    /**
     * Created on first use by the matching setter and then reused. Each holds the caller's items
     * plus padding beans; onDraw draws nothing while the list for the current chartType is null or
     * empty.
     */
    private List<MinMaxChartBean> roundRectList;        //圆角矩形的数据
    private List<TwoValueChartBean> twoColumnList;      //两个竖条图的数据


    private Paint coordinatePaint;      //坐标轴的画笔
    private Paint columnPaint ;         //柱状图的画笔
    private Paint linePaint ;           //横线的画笔
    private Paint bgPaint ;             //背景色块的画笔
    /**
     * Overwritten by the background gradient and again for every round-rect bar, so it only ever
     * holds the last shader built.
     */
    private LinearGradient shader;
    /**
     * One rectangle reused for every bar, so drawing does not allocate a new RectF per bar.
     */
    private RectF rectF = new RectF() ;

    private int xAxisHeight;            //x坐标轴的线的高度
    private int xAxisTextHeight;       //x坐标轴文字的高度
    private int xAxisTextSize;          //x坐标轴文字的大小
    private int xAxisPadding;           //x坐标轴两边的padding值

    private int yAxisWidth;            //y坐标轴标签区域的宽度
    private int yAxisTextHeight;            //y坐标文字的高度
    private int yAxisTextSize;          //y坐标轴文字的大小
    /**
     * Together with yInterval and yCoordinateNum this fixes the top of the scale: yStartCoordinate
     * + yCoordinateNum * yInterval.
     */
    private int yStartCoordinate;       //y坐标轴最低点的值
    private  int yInterval ;       //y坐标轴之间的间隔
    private  int yCoordinateNum ;       //y坐标轴的数量

    private int defaultWidth;       //控件的默认宽度
    private int defaultHeight;      //控件的默认高度

    private int width;              //view的宽
    private int height;             //view的高
    private int paddingTop ;
    private int drawHeight;
    private int bottomY ;
    private int columnWidth;
    private int twoColumnGap;
    /**
     * These four values are recomputed at the start of each onDraw from the current list and the
     * size stored in onSizeChanged.
     */
    private float xItemWidth ;        //X坐标轴一格的宽度
    private float yItemHeight ;
    private int xCoordinateNum;             //x坐标轴的数量
    private int yMaxCoordinate;     //y轴的最大值
    /**
     * Drawing reads this to choose which list and which bar style to use.
     */
    private int chartType;

    public MonthSignChartView (Context context) {
        this(context, null);
    }

    public MonthSignChartView (Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthSignChartView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Defaults when the attributes are absent: scale starts at 0, step 5, 8 steps, round-rect
        // chart, so the top of the scale is 40.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartModuleAttribute, defStyleAttr, 0);
        yStartCoordinate = typedArray.getInt(R.styleable.ChartModuleAttribute_yStartCoordinate, 0);
        yInterval = typedArray.getInt(R.styleable.ChartModuleAttribute_yInterval, 5);
        yCoordinateNum = typedArray.getInt(R.styleable.ChartModuleAttribute_yCoordinateNum, 8);
        chartType = typedArray.getInt(R.styleable.ChartModuleAttribute_chartType, 0);
        typedArray.recycle();

        initView(context);
    }

    private void initView(Context context) {
        xAxisHeight = MUtil.dp2px(context, 3);
        xAxisTextHeight = MUtil.dp2px(context, 30);

        yAxisWidth = MUtil.dp2px(context, 30);
        yAxisTextHeight = MUtil.dp2px(context, 20) ;
        drawHeight = MUtil.dp2px(context, 190);     //绘制的高度
        paddingTop = MUtil.dp2px(context, 10);
        xAxisPadding = MUtil.dp2px(context, 10);    //坐标轴左右的padding

        columnWidth = MUtil.dp2px(context, 2);
        twoColumnGap = MUtil.dp2px(context, 1);

        defaultWidth = MUtil.dp2px(context, 340);
        // The default height is the sum of the top padding, the plot height, the tick length and
        // the label band: 10 + 190 + 3 + 30 = 233 dp.
        defaultHeight = paddingTop + drawHeight + xAxisHeight + xAxisTextHeight;

        commonColor = getResources().getColor(R.color.gray2);
        sundayColor = getResources().getColor(R.color.green2);
        // The mask keeps the RGB and ANDs the alpha byte with 0x19, so an opaque resource colour
        // becomes a faint line of alpha 0x19.
        lineColor = (getResources().getColor(R.color.gray3) & 0x19ffffff);

        columnGraTopColor = getResources().getColor(R.color.green3);
        columnGraBottomColor = getResources().getColor(R.color.green1);

        // Masking with 0xffffff clears the alpha, so the band gradient fades from fully
        // transparent at the top to a faint gray4 at the baseline.
        bgGraTopColor = getResources().getColor(R.color.gray3) & 0xffffff;
        bgGraBottomColor = getResources().getColor(R.color.gray4) & 0x19ffffff;

        leftColumnColor = getResources().getColor(R.color.red1);
        rightColumnColor = getResources().getColor(R.color.green2);

        xAxisTextSize = MUtil.sp2px(context, 12);
        yAxisTextSize = MUtil.sp2px(context, 10);

        // 创建画笔
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Centre alignment lets the labels be drawn with the tick's x or the label strip's
        // midpoint as the x coordinate.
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
    }


    @Override
    protected void onSizeChanged(int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stored for onDraw, which needs the width for the x spacing and the right-hand label
        // strip, and the height for placing the x labels.
        width = w ;
        height = h ;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (chartType == ROUND_RECT) {
            if (roundRectList == null || roundRectList.isEmpty()) {
                return;
            }

            xCoordinateNum = roundRectList.size();
        }
        else {
            if (twoColumnList == null || twoColumnList.isEmpty()) {
                return;
            }

            xCoordinateNum = twoColumnList.size() ;
        }

        // The days share the width left after both side paddings and the right label strip, with n
        // - 1 gaps for n days. For example, width 1020 px, padding 30 px, label strip 90 px and 35
        // days give 870 / 34 ≈ 25.6 px per day.
        xItemWidth = (float)(width - xAxisPadding * 2 - yAxisWidth) / (xCoordinateNum - 1) ;        //X坐标轴一格的宽度
        yItemHeight = (float)drawHeight / yCoordinateNum ;
        bottomY = paddingTop + drawHeight ;     //获取坐标轴的Y位置
        // For example, start 0, step 10 and 8 steps give a scale top of 80.
        yMaxCoordinate = yStartCoordinate + yCoordinateNum * yInterval ;

        // The bars are drawn last so they sit on top of the week bands and grid lines.
        drawXAxis(canvas) ;
        drawYAxis(canvas) ;
        drawBackGround(canvas);

        if (chartType == ROUND_RECT) {
            drawRoundRect(canvas);
        }
        else {
            drawTwoColumn(canvas);
        }
    }

    private void drawXAxis(Canvas canvas) {
        textPaint.setTextSize(xAxisTextSize);           //设置文字大小

        for (int i = 0 ; i < xCoordinateNum ; i++) {
            // This holds because getCompleteMonthData makes index 0 a Sunday, so every seventh
            // index also falls on a Sunday.
            if (i % 7 == 0) {       //说明是一周的第一天（星期天）
                String dayText ;

                if (chartType == ROUND_RECT) {
                    dayText = roundRectList.get(i).getDay();
                    // Padding days from the neighbouring months have currMonth set to false, so
                    // their Sunday labels are drawn in the common gray.
                    textPaint.setColor(roundRectList.get(i).isCurrMonth() ? sundayColor : commonColor);
                }
                else {
                    dayText = twoColumnList.get(i).getDay();
                    textPaint.setColor(twoColumnList.get(i).isCurrMonth() ? sundayColor : commonColor);
                }

                canvas.drawLine(xAxisPadding + xItemWidth * i, bottomY, xAxisPadding + xItemWidth * i, bottomY + xAxisHeight, coordinatePaint);
                // The label baseline comes from MUtil.getBaseLine, using the full view height and
                // the height of the label band below the ticks.
                canvas.drawText(dayText, xAxisPadding + xItemWidth * i,  MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas) {
        textPaint.setColor(commonColor);
        textPaint.setTextSize(yAxisTextSize);               //设置文字大小

        // The loop starts at 1, so the baseline value itself gets no label; with start 0 and step
        // 10 the labels read 10 through 80.
        for (int i = 1 ; i <= yCoordinateNum ; i++) {
            // The labels are centred in the strip to the right of the plot; each label's band is
            // the yAxisTextHeight slot around its grid line.
            canvas.drawText(String.valueOf(yStartCoordinate + yInterval * i), width - yAxisWidth / 2, MUtil.getBaseLine(textPaint, bottomY - yItemHeight * i + yAxisTextHeight / 2, yAxisTextHeight), textPaint);
        }
    }

    private void drawBackGround(Canvas canvas) {
        shader = new LinearGradient(0, paddingTop, 0, bottomY, bgGraTopColor, bgGraBottomColor, Shader.TileMode.CLAMP);

        // With a padded list of 7k + 1 days this gives k weeks; the bands at even week indices are
        // filled, so shaded and blank weeks alternate.
        int weekNum = (xCoordinateNum - 1) / 7 ;
        float left ;
        float right ;
        bgPaint.setShader(shader);
        for (int i = 0 ; i < weekNum ; i++) {
            if (i % 2 == 0) {
                left = xAxisPadding + xItemWidth * 7 * i;
                right = left + xItemWidth * 7 ;
                canvas.drawRect(left, paddingTop, right, bottomY, bgPaint);
            }
        }

        // The loop draws yCoordinateNum + 1 lines, including the baseline. They run from the left
        // edge up to the label strip.
        for (int i = 0 ; i <= yCoordinateNum ; i++) {
            canvas.drawLine(0, bottomY - yItemHeight * i, width - yAxisWidth, bottomY - yItemHeight * i, linePaint);
        }
    }

    private void drawRoundRect(Canvas canvas) {
        for (int i = 0 ; i < roundRectList.size() ; i++) {
            MinMaxChartBean bean = roundRectList.get(i) ;

            if (bean == null || bean.getLine() == null || bean.getLine().isNull()) {
                continue;
            }

            MinMaxBean mmb =  bean.getLine() ;

            // The bar is skipped when it has zero height or lies entirely outside the axis range.
            if (mmb.getMax() == mmb.getMin() || mmb.getMax() <= yStartCoordinate || mmb.getMin() >= yMaxCoordinate) {       //最高点和最低点相等或超出范围时，不绘制了
                continue;
            }

            // The bar is centred on the day's tick, columnWidth wide.
            float left = xAxisPadding + xItemWidth * i - columnWidth / 2;
            // The value is clamped to the scale and then mapped linearly, with the top of the
            // scale at paddingTop. For example, a plot height of 400 px, scale 0–40 and a max of
            // 30 give paddingTop + 10 * 400 / 40 = paddingTop + 100.
            float top = paddingTop +  (yMaxCoordinate - Math.min(mmb.getMax(), yMaxCoordinate)) * drawHeight / (yMaxCoordinate - yStartCoordinate) ;
            float right = xAxisPadding + xItemWidth * i + columnWidth / 2;
            float bottom = paddingTop + (yMaxCoordinate - Math.max(mmb.getMin(), yStartCoordinate)) * drawHeight / (yMaxCoordinate - yStartCoordinate) ;

            // The gradient spans this bar's own top and bottom, so every bar shows the full colour
            // range whatever its height.
            shader = new LinearGradient(0, top, 0, bottom, columnGraTopColor, columnGraBottomColor, Shader.TileMode.CLAMP);
            columnPaint.setShader(shader);
            rectF.set(left, top, right, bottom);
            // A corner radius of half the bar width makes both ends fully rounded.
            canvas.drawRoundRect(rectF, columnWidth / 2, columnWidth / 2, columnPaint);
        }
    }

    private void drawTwoColumn(Canvas canvas) {
        // columnPaint is shared with the round-rect bars, which leave a gradient shader on it. The
        // shader is cleared so the solid colours set below take effect.
        columnPaint.setShader(null);

        for (int i = 0 ; i < twoColumnList.size() ; i++) {
            TwoValueChartBean bean = twoColumnList.get(i) ;

            // A day is skipped unless both values are above the scale start, so a day with one
            // value at or below the start draws neither column.
            if (bean == null || bean.isNull() || bean.getLeftValue() <= yStartCoordinate || bean.getRightValue() <= yStartCoordinate) {
                continue;
            }

            // The clamp is written back into the bean itself, so values stored in the list,
            // including the caller's objects, are changed by drawing.
            if (bean.getLeftValue() > yMaxCoordinate) {
                bean.setLeftValue(yMaxCoordinate);
            }
            if (bean.getRightValue() > yMaxCoordinate) {
                bean.setRightValue(yMaxCoordinate);
            }

            float xMidPosition = xAxisPadding + xItemWidth * i ;
            // The left column ends half the gap left of the tick and is columnWidth wide. Both
            // columns rise from the baseline.
            rectF.set(xMidPosition - twoColumnGap / 2 - columnWidth, paddingTop + (yMaxCoordinate - bean.getLeftValue()) * drawHeight / (yMaxCoordinate - yStartCoordinate), xMidPosition - twoColumnGap / 2, bottomY);
            columnPaint.setColor(leftColumnColor);
            canvas.drawRect(rectF, columnPaint);

            // The right column mirrors the left one, starting half the gap right of the tick.
            rectF.set(xMidPosition + twoColumnGap / 2, paddingTop + (yMaxCoordinate - bean.getRightValue()) * drawHeight / (yMaxCoordinate - yStartCoordinate), xMidPosition + twoColumnGap / 2 + columnWidth, bottomY);
            columnPaint.setColor(rightColumnColor);
            canvas.drawRect(rectF, columnPaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureWidth = getMeasuredLength(widthMeasureSpec, true);
        int measureHeight = getMeasuredLength(heightMeasureSpec, false);

        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Returns the spec size for EXACTLY and the default without padding for UNSPECIFIED. For
     * AT_MOST, the remaining mode, it returns the default plus padding, capped at the spec size.
     */
    private int getMeasuredLength(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);
        int size;
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            size = isWidth ? defaultWidth : defaultHeight;
        } else {
            size = isWidth ? padding + defaultWidth : padding + defaultHeight;
            if (specMode == MeasureSpec.AT_MOST) {
                size = Math.min(size, specSize);
            }
        }

        return size;
    }

    //设置圆角矩形的数据
    public void setRoundRectData(List<MinMaxChartBean> data) {
        // The type is switched even when the data is empty, so onDraw then finds an empty list and
        // draws nothing.
        chartType = ROUND_RECT ;

        if (roundRectList == null) {
            roundRectList = new ArrayList<>() ;
        }
        // The list is cleared before copying, so earlier data and padding never mix with the new
        // data.
        roundRectList.clear();
        if (data != null && !data.isEmpty()) {
            roundRectList.addAll(data) ;

            // Runs after chartType is set, because the padding step reads it to choose which list
            // to extend.
            getCompleteMonthData() ;
        }

        invalidate() ;
    }

    //设置两个竖条形柱状图的数据
    public void setTwoColumnData(List<TwoValueChartBean> data) {
        chartType = TWO_COLUMN ;

        if (twoColumnList == null) {
            twoColumnList = new ArrayList<>() ;
        }
        twoColumnList.clear();
        if (data != null && !data.isEmpty()) {
            twoColumnList.addAll(data) ;

            getCompleteMonthData() ;
        }

        // Only the two-column chart resizes its step from the data; the round-rect chart keeps the
        // step from the attributes.
        computeYInterval() ;

        invalidate() ;
    }

    //补全完整月的数据
    private void getCompleteMonthData() {
        int[] ymd ;

        if (chartType == ROUND_RECT) {
            ymd = MUtil.getYearMonthDay(roundRectList.get(0).getDate()) ;
        }
        else {
            ymd = MUtil.getYearMonthDay(twoColumnList.get(0).getDate()) ;
        }

        Calendar cal = Calendar.getInstance(); //获得一个日历

        // The month number from MUtil.getYearMonthDay is treated as 1-based here, hence the -1 for
        // Calendar.
        cal.set(ymd[0], ymd[1] - 1, ymd[2]);
        // Walks back day by day, inserting each day at the front until it reaches a Sunday, which
        // is inserted too. For example, a list starting on a Wednesday gains Sunday, Monday and
        // Tuesday, in that order.
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {      //往前填充，月份首星期的数据
            cal.add(Calendar.DAY_OF_MONTH,-1) ;            //天数减一
            addBeanList(cal.getTimeInMillis(), true) ;
        }

        // Passing the unadjusted month lands on the same day of the following month. The loop then
        // appends days up to, but not including, the next Sunday.
        cal.set(ymd[0], ymd[1], ymd[2]);
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {      //往后填充，月份末星期的数据
            addBeanList(cal.getTimeInMillis(), false) ;

            cal.add(Calendar.DAY_OF_MONTH,1) ;            //天数加一
        }
        // The closing Sunday is appended, so a full month plus padding has 7k + 1 entries and ends
        // on the Sunday that closes the last week.
        addBeanList(cal.getTimeInMillis(), false);
    }

    //按图表类型添加补全用的bean
    private void addBeanList(long millisTime, boolean isBefore) {
        // Only the date part is kept, so the time of day left in the Calendar does not matter.
        String date = MUtil.getStringFormatDate(millisTime, "yyyy-MM-dd") ;

        if (chartType == ROUND_RECT) {
            MinMaxChartBean bean = new MinMaxChartBean() ;
            bean.setDate(date);
            bean.setCurrMonth(false);
            // Inserting at index 0 keeps the leading padding in date order, because the days are
            // produced newest first.
            if (isBefore) {
                roundRectList.add(0, bean);
            } else {
                roundRectList.add(bean);
            }
        }
        else {      //两个竖柱状图
            TwoValueChartBean bean = new TwoValueChartBean() ;
            bean.setDate(date);
            bean.setCurrMonth(false);
            if (isBefore) {
                twoColumnList.add(0, bean);
            } else {
                twoColumnList.add(bean);
            }
        }
    }

    /**
     * Picks a step of 10, 50 or 100 so the scale covers the largest value where it can; later
     * setters and onDraw use the new step.
     */
    private void computeYInterval() {       //计算y轴的间隔

        // Starting at 0 means an all-zero or all-negative list keeps maxValue at 0 and gets a step
        // of 10.
        int maxValue = 0 ;
        for (TwoValueChartBean tvb : twoColumnList) {
            int max = tvb.leftValue > tvb.rightValue ? tvb.leftValue : tvb.rightValue ;
            if (maxValue > max) {
                continue;
            }

            maxValue = max ;
        }

        // With start 0 and 8 steps, a max of at most 80 gives step 10, a max of 230 gives step 50
        // with a top of 400, and a max above 400 gives step 100. Values above the resulting top
        // are clamped when drawn.
        if (maxValue >= 0 && maxValue <= yStartCoordinate + 10 * yCoordinateNum) {
            yInterval = 10 ;
        }
        else if (maxValue > yStartCoordinate + 10 * yCoordinateNum && maxValue <= yStartCoordinate + 50 * yCoordinateNum) {
            yInterval = 50 ;
        }
        else if (maxValue > yStartCoordinate + 50 * yCoordinateNum) {
            yInterval = 100 ;
        }
    }
}
