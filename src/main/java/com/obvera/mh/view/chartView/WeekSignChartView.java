/*
 * Draws a seven-column weekly chart, either as one gradient-filled rounded bar per day spanning a
 * min–max range, or as a pair of side-by-side bars per day. Day labels sit above and below the
 * plot, and value labels sit in a band on the right. setRoundRectData or setTwoColumnData copies
 * the list into the view, switches chartType, writes each item's day into the bottom labels and
 * requests a redraw; the two-column setter also picks the Y interval from the data. onDraw takes
 * the Y range, column spacing and baseline from the size recorded in onSizeChanged, then paints
 * axes first and bars last, sharing the paints and one RectF across those steps.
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

import com.blankj.ALog;
import com.obvera.mh.R;
import com.obvera.mh.model.MinMaxBean;
import com.obvera.mh.model.MinMaxChartBean;
import com.obvera.mh.model.TwoValueChartBean;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 周图表，两种样式：
 * chartType 为 ROUND_RECT 时绘制圆角矩形
 * chartType 为 TWO_COLUMN 时绘制两根矩形
 *
 * 支持配置Y轴起始坐标、坐标间隔、等份数，两根矩形样式下坐标间隔按数据自动计算
 * 可配置属性：yStartCoordinate、yInterval、yCoordinateNum、chartType、leftColumnColor、rightColumnColor、yAxisColor
 */

public class WeekSignChartView extends View {

    /**
     * Rebuilt for each rounded bar, because its gradient runs between that bar's own top and
     * bottom.
     */
    private LinearGradient shader;

    private int columnGraBottomColor;
    private int columnGraTopColor;

    //控件宽度、高度
    private int width, height;
    //X轴文字高度
    private int xAxisTextHeight;
    private int xAxisHeight;
    private int xAxisTextSize;
    //Y 轴文字高度
    private int yAxisTextHeight;
    private int yAxisTextSize;
    //Y 轴宽度
    private int yAxisWidth;
    //X轴item的宽度
    private int xItemWidth;
    //圆角矩形的宽度
    private int columnWidth;
    //柱状图两根线之间的间距
    private int doubleColumnGap;
    //X轴顶部、底部文字
    private String[] xAxisTop;
    private String[] xAxisBottom;
    private int workDayColor;
    private int weekendColor;
    private int bgLineColor;
    //表格包含的X轴item之间的间距
    private float xItemGap;
    //绘制图表的高度
    private int drawHeight;
    //列表控件默认宽、高
    private int defaultHeight, defaultWidth;
    //Y轴上两个数据坐标之间的高度
    private float yItemHeight;
    //X坐标底部的Y坐标
    private int bottomY;

    private Paint coordinatePaint;
    private TextPaint textPaint;
    private Paint columnPaint;

    private int yCoordinateNum;//y轴坐标等分多少份
    private int yInterval;//y轴坐标显示间隔
    private int yStartCoordinate;//y轴坐标起始显示坐标
    private int yMaxCoordinate;//y轴坐标最大显示坐标

    /**
     * The view's own lists, filled by the setters; only the one matching chartType is drawn.
     */
    private List<TwoValueChartBean> twoColumnList;
    private List<MinMaxChartBean> roundRectList;

    public static final int ROUND_RECT = 0;
    public static final int TWO_COLUMN = 1;
    /**
     * Starts from the chartType attribute and is then overwritten by whichever data setter ran
     * last.
     */
    private int chartType;

    /**
     * Reused for every bar, so drawing allocates no rectangles per frame.
     */
    private RectF rectF = new RectF();

    private int leftColumnColor;//左边线的颜色
    private int rightColumnColor;//右边线的颜色
    private int yAxisColor;//Y轴坐标的颜色

    public WeekSignChartView(Context context) {
        this(context, null);
    }

    public WeekSignChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekSignChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attribute defaults are start 0, interval 5, eight divisions and chart type 0
        // (ROUND_RECT); the array is recycled only after every value has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartModuleAttribute, defStyleAttr, 0);
        yStartCoordinate = typedArray.getInt(R.styleable.ChartModuleAttribute_yStartCoordinate, 0);
        yInterval = typedArray.getInt(R.styleable.ChartModuleAttribute_yInterval, 5);
        yCoordinateNum = typedArray.getInt(R.styleable.ChartModuleAttribute_yCoordinateNum, 8);
        chartType = typedArray.getInt(R.styleable.ChartModuleAttribute_chartType, 0);
        leftColumnColor = typedArray.getColor(R.styleable.ChartModuleAttribute_leftColumnColor, getResources().getColor(R.color.red1));
        rightColumnColor = typedArray.getColor(R.styleable.ChartModuleAttribute_rightColumnColor, getResources().getColor(R.color.green2));
        yAxisColor = typedArray.getColor(R.styleable.ChartModuleAttribute_yAxisColor, getResources().getColor(R.color.gray2));
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        xAxisTextHeight = MUtil.dp2px(context, 30);
        yAxisTextHeight = MUtil.dp2px(context, 20);
        xAxisHeight = MUtil.dp2px(context, 3);
        yAxisWidth = MUtil.dp2px(context, 30);
        xItemWidth = MUtil.dp2px(context, 20);
        columnWidth = MUtil.dp2px(context, 5);
        doubleColumnGap = MUtil.dp2px(context, 1);
        drawHeight = MUtil.dp2px(context, 130);
        defaultWidth = MUtil.dp2px(context, 340);
        // From top to bottom: the top label band, the plot, the tick marks and the bottom label
        // band. onDraw assumes this same stacking when it places bottomY.
        defaultHeight = xAxisTextHeight + drawHeight + xAxisHeight + xAxisTextHeight;

        // Initial bottom labels, replaced position by position by each item's day when data is
        // set.
        xAxisBottom = new String[]{"20", "21", "22", "23", "24", "25", "26"};
        xAxisTop = getResources().getStringArray(R.array.week_array);

        workDayColor = getResources().getColor(R.color.gray2);
        weekendColor = getResources().getColor(R.color.green2);
        // The 0x19FFFFFF mask keeps the colour's RGB bits and caps its alpha byte at 0x19, so an
        // opaque grey becomes a grid line of about 10% opacity.
        bgLineColor = getResources().getColor(R.color.gray3) & 0x19FFFFFF;
        columnGraBottomColor = getResources().getColor(R.color.green1);
        columnGraTopColor = getResources().getColor(R.color.green3);

        xAxisTextSize = MUtil.sp2px(context, 12);
        yAxisTextSize = MUtil.sp2px(context, 10);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Every label is centred on the x it is given, so callers pass column or band centres.
        textPaint.setTextAlign(Paint.Align.CENTER);

        coordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setColor(workDayColor);
        // The 2 px stroke applies to the tick marks and grid lines drawn with this paint.
        coordinatePaint.setStrokeWidth(2);

        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // onDraw reads these recorded values for all of its layout.
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, not even the axes, until the list for the current chart type holds at
        // least one item.
        if (chartType == ROUND_RECT) {
            if (roundRectList == null || roundRectList.isEmpty()) {
                return;
            }
        } else if (twoColumnList == null || twoColumnList.isEmpty()) {
            return;
        }

        // Layout is recomputed on every frame. Example at 3× density with width 1020: the gap is
        // (1020 − 90 − 7 × 60) / 6 = 85 px, so seven 60 px columns fill the area left of the 90 px
        // label band. With the defaults the axis top is 0 + 5 × 8 = 40 and each grid step is 390 /
        // 8 = 48.75 px.
        yMaxCoordinate = yStartCoordinate + (yInterval * yCoordinateNum);
        //X轴两个数据点之间的间距
        xItemGap = (width - yAxisWidth - (xItemWidth * 7)) / 6f;
        //Y轴两个数据坐标之间的间距
        yItemHeight = ((float) drawHeight) / yCoordinateNum;
        //X坐标底部的Y坐标
        bottomY = height - xAxisTextHeight - xAxisHeight;

        // The axes are painted first so that the bars cover the grid lines.
        drawXAxis(canvas);

        drawYAxis(canvas);

        if (chartType == ROUND_RECT) {
            drawRoundRectView(canvas);
        } else {
            drawTwoColumnView(canvas);
        }
    }

    /**
     * 绘制X轴坐标
     */
    private void drawXAxis(Canvas canvas) {
        // For each weekday, the top label, the tick below the plot and the bottom label share one
        // centre x, the same x the bar drawers compute for that index. Example: with 60 px columns
        // and an 85 px gap, column 2 is centred at 30 + 145 × 2 = 320.
        textPaint.setTextSize(xAxisTextSize);
        for (int i = 0; i < xAxisTop.length; i++) {
            //X轴item的中点坐标
            float xItemMidPosition = xItemWidth / 2 + (xItemWidth + xItemGap) * i;

            // Indexes 5 and 6, the last two columns, use the weekend colour.
            textPaint.setColor(i == 5 || i == 6 ? weekendColor : workDayColor);

            // The top label sits in the band from 0 to xAxisTextHeight; the call passes that
            // band's lower edge and its height.
            canvas.drawText(xAxisTop[i], xItemMidPosition, MUtil.getBaseLine(textPaint, xAxisTextHeight, xAxisTextHeight), textPaint);

            canvas.drawLine(xItemMidPosition, bottomY,
                    xItemMidPosition, bottomY + xAxisHeight, coordinatePaint);

            // The bottom label uses the band that ends at the view's bottom edge, below the tick
            // marks.
            canvas.drawText(xAxisBottom[i], xItemMidPosition, MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);

        }
    }

    /**
     * 绘制Y轴坐标
     */
    private void drawYAxis(Canvas canvas) {
        // Draws yCoordinateNum + 1 grid lines, rising from bottomY in steps of yItemHeight and
        // stopping at the right label band. Each line except the bottom one gets a value label.
        textPaint.setColor(yAxisColor);
        textPaint.setTextSize(yAxisTextSize);
        // coordinatePaint is set back to workDayColor after the loop, so the X-axis ticks keep
        // the axis colour on every frame.
        coordinatePaint.setColor(bgLineColor);
        for (int i = 0; i <= yCoordinateNum; i++) {
            //背景横线
            canvas.drawLine(0, bottomY - (i * yItemHeight), width - yAxisWidth, bottomY - (i * yItemHeight), coordinatePaint);

            if (i != 0) {

                // A label band centred on grid line i has its lower edge half a band below the
                // line, and that edge is what the baseline helper is given.
                float yTextBaseLine = (bottomY - (i * yItemHeight)) + yAxisTextHeight / 2;

                canvas.drawText(String.valueOf(yStartCoordinate + (yInterval * i)),
                        width - yAxisWidth / 2, MUtil.getBaseLine(textPaint, yTextBaseLine, yAxisTextHeight), textPaint);
            }
        }
        coordinatePaint.setColor(workDayColor);
    }

    /**
     * 绘制圆角矩形图表
     */
    private void drawRoundRectView(Canvas canvas) {
        // Item i always lands in column i, so a skipped item leaves its column empty rather than
        // shifting later bars left.
        for (int i = 0; i < roundRectList.size(); i++) {
            MinMaxChartBean bean = roundRectList.get(i);
            if (bean == null || bean.getLine() == null || bean.getLine().isNull()) {
                continue;
            }
            MinMaxBean mmb = bean.getLine();
            // Skips ranges with no height, and ranges wholly outside the axis, such as min 45 and
            // max 50 against an axis top of 40.
            if (mmb.getMax() == mmb.getMin() || mmb.getMax() <= yStartCoordinate || mmb.getMin() >= yMaxCoordinate) {
                continue;
            }

            // Clamping to the axis range is applied only to the drawn values below, so the
            // caller's bean keeps its data.

            float xItemMidPosition = xItemWidth / 2 + (xItemWidth + xItemGap) * i;
            // Values map linearly onto drawHeight after being clamped to the axis ends. With start
            // 0, top 40 and a 390 px plot, max 30 sits about 30 × 390 / 40 ≈ 292 px above bottomY,
            // and min 10 sits about 97 px above it.
            float top = bottomY - ((Math.min(mmb.getMax(), yMaxCoordinate) - yStartCoordinate) * drawHeight / (yMaxCoordinate - yStartCoordinate));
            float bottom = bottomY - ((Math.max(mmb.getMin(), yStartCoordinate) - yStartCoordinate) * drawHeight / (yMaxCoordinate - yStartCoordinate));
            rectF.set(xItemMidPosition - columnWidth / 2,
                    top, xItemMidPosition + columnWidth / 2,
                    bottom);

            // The gradient goes from the bottom colour at the bar's base to the top colour at its
            // tip. It is rebuilt for each bar because its end points are that bar's own
            // coordinates.
            shader = new LinearGradient(0, bottom, 0, top,
                    columnGraBottomColor, columnGraTopColor, Shader.TileMode.CLAMP);
            columnPaint.setShader(shader);

            // A corner radius of half the bar width rounds both ends fully.
            canvas.drawRoundRect(rectF, columnWidth / 2, columnWidth / 2, columnPaint);

        }
    }

    /**
     * 绘制柱状图表
     */
    private void drawTwoColumnView(Canvas canvas) {
        // A day is skipped entirely when either value is at or below the axis start, so each day
        // shows both bars or none.
        for (int i = 0; i < twoColumnList.size(); i++) {
            TwoValueChartBean bean = twoColumnList.get(i);
            if (bean == null || bean.isNull() || bean.getLeftValue() <= yStartCoordinate || bean.getRightValue() <= yStartCoordinate) {
                continue;
            }

            // This clamp changes the caller's bean, not a copy.
            if (bean.getLeftValue() > yMaxCoordinate) {
                bean.setLeftValue(yMaxCoordinate);
            }
            if (bean.getRightValue() > yMaxCoordinate) {
                bean.setRightValue(yMaxCoordinate);
            }
            float xItemMidPosition = xItemWidth / 2 + (xItemWidth + xItemGap) * i;

            // The left bar spans from the column's left edge to half of doubleColumnGap short of
            // the centre, and the right bar mirrors it. Both rise from bottomY by (value − start)
            // × drawHeight / (top − start), e.g. 20 × 390 / 80 = 97.5 px.
            rectF.set(xItemMidPosition - xItemWidth / 2,
                    bottomY - ((bean.getLeftValue() - yStartCoordinate) * drawHeight / (yMaxCoordinate - yStartCoordinate)),
                    xItemMidPosition - doubleColumnGap / 2,
                    bottomY);
            columnPaint.setColor(leftColumnColor);
            canvas.drawRect(rectF, columnPaint);

            rectF.set(xItemMidPosition + doubleColumnGap / 2,
                    bottomY - ((bean.getRightValue() - yStartCoordinate) * drawHeight / (yMaxCoordinate - yStartCoordinate)),
                    xItemMidPosition + xItemWidth / 2,
                    bottomY);
            columnPaint.setColor(rightColumnColor);
            canvas.drawRect(rectF, columnPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size computed by super is replaced by the sizes from getMeasuredLength.
        setMeasuredDimension(getMeasuredLength(widthMeasureSpec, true), getMeasuredLength(heightMeasureSpec, false));
    }

    /**
     * EXACTLY uses the parent's size and UNSPECIFIED uses the default without padding. Otherwise
     * the result is the default plus padding, capped at the parent's limit for AT_MOST. Example: a
     * default width of 1020 px with no padding under AT_MOST 900 gives 900.
     */
    private int getMeasuredLength(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);
        int size;
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            if (specMode == MeasureSpec.UNSPECIFIED) {
                size = isWidth ? defaultWidth : defaultHeight;
            } else {
                size = isWidth ? defaultWidth + padding : defaultHeight + padding;
                if (specMode == MeasureSpec.AT_MOST) {
                    size = Math.min(size, specSize);
                }
            }
        }
        return size;
    }

    //根据数据最大值计算Y轴坐标间隔
    private void computeYInterval() {
        // maxValue starts at 0, so an empty list or all-negative values select interval 10.
        // Example with start 0 and eight divisions: max 75 gives 10 (top 80), max 300 gives 50
        // (top 400) and max 500 gives 100 (top 800).
        int maxValue = 0;
        for (TwoValueChartBean tvb : twoColumnList) {
            int max = tvb.leftValue > tvb.rightValue ? tvb.leftValue : tvb.rightValue;
            if (maxValue > max) {
                continue;
            }
            maxValue = max;
        }
        // The interval is 10, 50 or 100, the smallest whose axis top
        // yStartCoordinate + yInterval × yCoordinateNum still reaches the max (100 above that).
        if (maxValue >= 0 && maxValue <= yStartCoordinate + 10 * yCoordinateNum) {
            yInterval = 10;
        } else if (maxValue > yStartCoordinate + 10 * yCoordinateNum && maxValue <= yStartCoordinate + 50 * yCoordinateNum) {
            yInterval = 50;
        } else if (maxValue > yStartCoordinate + 50 * yCoordinateNum) {
            yInterval = 100;
        }
    }

    //外部设置数据源控制图表显示
    public void setRoundRectData(List<MinMaxChartBean> data) {
        // The rounded-bar style keeps the current yInterval: either the attribute value or the
        // value last picked by setTwoColumnData.
        chartType = ROUND_RECT;
        if (roundRectList == null) {
            roundRectList = new ArrayList<>();
        }
        // Clearing and refilling keeps the view's own list object while the items stay shared with
        // the caller. A null or empty argument leaves the list empty, and onDraw then draws
        // nothing.
        roundRectList.clear();
        if (data != null && !data.isEmpty()) {
            roundRectList.addAll(data);
            // Item i's day becomes the bottom label of column i; columns past the end of the data
            // keep their earlier labels.
            for (int i = 0; i < roundRectList.size(); i++) {
                xAxisBottom[i] = roundRectList.get(i).getDay();
            }
        }
        invalidate();
    }

    //外部设置数据源控制图表显示
    public void setTwoColumnData(List<TwoValueChartBean> data) {
        chartType = TWO_COLUMN;
        if (twoColumnList == null) {
            twoColumnList = new ArrayList<>();
        }
        twoColumnList.clear();
        if (data != null && !data.isEmpty()) {
            twoColumnList.addAll(data);
            for (int i = 0; i < twoColumnList.size(); i++) {
                xAxisBottom[i] = twoColumnList.get(i).getDay();
            }
        }
        // Runs even for empty data, which resets the interval to 10.
        computeYInterval();
        invalidate();
        // Each stored item is written to the log at error level.
        for (TwoValueChartBean bean : twoColumnList) {
            ALog.e(bean);
        }
    }
}
