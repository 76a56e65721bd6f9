/*
 * Draws a weekly sleep chart with weekday labels along the top, date labels along the bottom, an
 * hour scale on the right and, for each day, rounded bars for its sleep segments. setChartData
 * copies the caller's entries into the view's own list, rewrites the bottom labels from them and
 * invalidates. onDraw does nothing until that list holds data. Each draw first derives the column
 * width, the height of one hour and the bottom edge of the plot from the stored size. drawXAxis,
 * drawYAxis and drawColumn all read these shared fields, so they must run after that step.
 * onMeasure falls back to a default size built from the same dimensions when the parent does not
 * fix one.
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
import java.util.List;
import java.util.Locale;

public class WeekSleepTimeChartView extends View {

    private float xItemWidth;   // Item宽度
    private float yItemHeight;  // Item高度

    private int width;          // 整体宽度
    private int height;         // 整体高度

    private int columnWidth;            // 柱子宽度
    private int xAxisTextHeight;        // X轴上下文本的高度
    private int yAxisTextHeight;        // Y轴左右文本的高度
    private int drawHeight;             // Y轴绘制的高度
    private int xAxisHeight;            // X轴绘制的高度
    private int yAxisWidth;             // Y轴的宽度
    private int xTextSize;              // X轴周围文字大小
    private int yTextSize;              // Y轴周围文字大小

    private int defaultWidth;           // 默认宽
    private int defaultHeight;          // 默认高

    private int workDayColor;           // 工作日颜色
    private int weekendColor;           // 周末颜色
    private int columnGraTopColor;      // 睡眠柱子渐变顶部颜色
    private int columnGraBottomColor;   // 睡眠柱子渐变底部颜色
    private int coverColor;             // 覆盖渐变区域颜色
    private int coverLineColor;         // 覆盖区域边框线颜色

    private Paint coordinatePaint;      // 画坐标轴相关
    private Paint columnPaint;          // 画柱子相关
    private Paint coverPaint;           // 画覆盖区域相关
    private Paint linePaint;            // 画覆盖线相关
    private TextPaint textPaint;        // 画文本

    private String[] xAxisTop;          // X轴上的文本
    private String[] xAxisBottom;       // X轴下的文本

    private List<SleepTimeChartBean> beanList;  // 一周睡眠时间数据
    private RectF rectF = new RectF();          // 柱子绘制区域

    private LinearGradient shader;              // 柱子渐变渲染

    private int bottomY;        // Y轴起点

    public WeekSleepTimeChartView(Context context) {
        this(context, null);
    }

    public WeekSleepTimeChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekSleepTimeChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        columnWidth = MUtil.dp2px(context,5);
        xAxisTextHeight = MUtil.dp2px(context,30);
        yAxisTextHeight = MUtil.dp2px(context,20);
        drawHeight = MUtil.dp2px(context,150);
        xAxisHeight = MUtil.dp2px(context,3);
        yAxisWidth = MUtil.dp2px(context,30);
        xTextSize = MUtil.sp2px(context,12);
        yTextSize = MUtil.sp2px(context,10);

        defaultWidth = MUtil.dp2px(context,340);
        // Stacks the top label band, the plot, the tick band and the bottom label band. onDraw
        // measures bottomY up from the view's bottom by the last two, so at this height the plot
        // runs from xAxisTextHeight down to xAxisTextHeight + drawHeight.
        defaultHeight = xAxisTextHeight + drawHeight + xAxisHeight + xAxisTextHeight;

        workDayColor = getResources().getColor(R.color.gray2);
        weekendColor = getResources().getColor(R.color.green2);
        columnGraTopColor = getResources().getColor(R.color.green3);
        columnGraBottomColor = getResources().getColor(R.color.green1);
        // The mask keeps the RGB bits and ANDs the alpha byte with 0x4C, so an opaque green2 ends
        // with alpha 0x4C (76 of 255); a color that is already translucent ends lower still.
        coverColor = getResources().getColor(R.color.green2) & 0x4CFFFFFF;          // 30%透明度
        coverLineColor = getResources().getColor(R.color.green3) & 0x19FFFFFF;      // 10%透明度

        // Initial date labels, one per column. setChartData overwrites them by index, and
        // drawXAxis reads them with the same index as xAxisTop, so this array needs at least as
        // many entries as the week array.
        xAxisBottom = new String[]{"20", "21", "22", "23", "24", "25", "26"};
        xAxisTop = getResources().getStringArray(R.array.week_array);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Centered alignment lets every drawText call below pass a column or scale midpoint as its
        // x.
        textPaint.setTextAlign(Paint.Align.CENTER);

        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverPaint.setStyle(Paint.Style.FILL);
        coverPaint.setColor(coverColor);

        coordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordinatePaint.setStyle(Paint.Style.FILL);
        // Used for the tick lines under each column and the hour dots on the scale.
        coordinatePaint.setColor(workDayColor);

        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // No color is set here; drawColumn gives this paint a new gradient shader for each day.
        columnPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(coverLineColor);
        linePaint.setStrokeWidth(2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for onDraw, which derives all column and row geometry from these two values.
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no data nothing is drawn, not even the axes, so setChartData with a null or empty
        // list blanks the view.
        if (beanList == null || beanList.isEmpty()) {
            return;
        }

        //设置绘制宽高
        xItemWidth = (float) (width - yAxisWidth) / xAxisTop.length;
        // One yItemHeight is one hour of the 24-hour span; a 150-px plot gives 6.25 px per hour.
        // The line above splits the width left of the right-hand scale evenly among the top
        // labels.
        yItemHeight = drawHeight / 24f;
        // The plot baseline, with the tick band and bottom label band below it; every height in
        // drawYAxis and drawColumn is measured upward from here.
        bottomY = height - xAxisHeight - xAxisTextHeight;

        // 绘制X轴文本
        drawXAxis(canvas);
        // 绘制Y轴刻度
        drawYAxis(canvas);
        // 绘制柱子
        drawColumn(canvas);
    }

    /**
     * 绘制X轴文本
     */
    private void drawXAxis(Canvas canvas) {
        textPaint.setTextSize(xTextSize);
        for (int i = 0; i < xAxisTop.length; i++) {
            // Center of column i. With a 700-px width, a 90-px scale and 7 labels, each column is
            // about 87.1 px wide and column 0 is centered near 43.6.
            float xItemMidPosition = i * xItemWidth + xItemWidth / 2;
            // Indices 5 and 6, the last two of seven columns, get the weekend color; the rest use
            // the workday color.
            textPaint.setColor((i == 5 || i == 6) ? weekendColor : workDayColor);
            canvas.drawText(
                    xAxisTop[i],
                    xItemMidPosition,
                    MUtil.getBaseLine(textPaint, xAxisTextHeight, xAxisTextHeight),
                    textPaint
            );
            //画刻度线
            canvas.drawLine(xItemMidPosition, bottomY, xItemMidPosition, bottomY + xAxisHeight, coordinatePaint);
            //绘制日期
            canvas.drawText(
                    xAxisBottom[i],
                    xItemMidPosition,
                    MUtil.getBaseLine(textPaint, height, xAxisTextHeight),
                    textPaint
            );
        }
    }

    /**
     * 绘制覆盖相关
     */
    private void drawCover(Canvas canvas) {
        canvas.drawLine(0, xAxisTextHeight + 11 * yItemHeight, width, xAxisTextHeight + 11 * yItemHeight, linePaint);
        canvas.drawRect(0, xAxisTextHeight + 11 * yItemHeight, width, xAxisTextHeight + 20 * yItemHeight, coverPaint);
        canvas.drawLine(0, xAxisTextHeight + 20 * yItemHeight, width, xAxisTextHeight + 20 * yItemHeight, linePaint);
    }

    /**
     * 绘制Y 轴相关
     */
    private void drawYAxis(Canvas canvas) {
        textPaint.setColor(workDayColor);
        textPaint.setTextSize(yTextSize);
        // Twenty-five steps cover hour 0 through hour 24 inclusive, so both ends of the plot get a
        // dot, drawn on the left edge of the scale column.
        for (int i = 0; i < 25; i++) {

            canvas.drawCircle(
                    width - yAxisWidth, bottomY - i * yItemHeight,
                    3, coordinatePaint
            );

            // Only every third hour is labeled: i = 0, 3, …, 24, which gives nine labels.
            if (i % 3 != 0) {
                continue;
            }

            // yAxisTextHeight / 2 is integer division, so an odd height loses half a pixel.
            float yTextBaseLine = bottomY - i * yItemHeight + yAxisTextHeight / 2;
            // Hours run upward from 18:00: i = 0 gives 18:00, i = 6 gives 00:00 and i = 24 gives
            // 18:00 again. Each label is centered in the scale column.
            canvas.drawText(
                    String.format(Locale.getDefault(), "%02d:00", (i + 18) % 24),
                    width - yAxisWidth / 2,
                    MUtil.getBaseLine(textPaint, yTextBaseLine, yAxisTextHeight),
                    textPaint
            );
        }
    }

    /**
     * 绘制睡眠柱子
     */
    private void drawColumn(Canvas canvas) {
        // 一天的秒数
        final int unit = 24 * 60 * 60;
        // Column i always shows beanList entry i, so list order decides which day lands in which
        // column. A day with no segments leaves its column empty.
        for (int i = 0; i < beanList.size(); i++) {
            // 绘制
            List<StartEndBean> line = beanList.get(i).getLine();
            if (line == null || line.isEmpty()) {
                continue;
            }
            float xItemMidPosition = i * xItemWidth + xItemWidth / 2;
            // The gradient runs from the first segment's start to the last segment's end, so all
            // segments of one day share a single ramp from the bottom color to the top color.
            float barBottomY = bottomY - line.get(0).getStart() * drawHeight / unit;
            float barTopY = bottomY - line.get(line.size() - 1).getEnd() * drawHeight / unit;
            shader = new LinearGradient(0, barBottomY, 0, barTopY,
                    columnGraBottomColor, columnGraTopColor, Shader.TileMode.CLAMP);
            columnPaint.setShader(shader);

            for (int j = 0; j < line.size(); j++) {
                StartEndBean bean = line.get(j);
                if (bean.isNull()) {
                    continue;
                }
                // Seconds scale to pixels. A value of 21600, a quarter of unit, rises drawHeight/4
                // above bottomY, level with the 00:00 label. Despite the names, top holds the
                // start's y and bottom holds the end's y, and a later end sits higher on screen.
                float top = bottomY - bean.getStart() * drawHeight / unit;
                float bottom = bottomY - bean.getEnd() * drawHeight / unit;
                // Because a later end sits higher, bottom is passed as the rect's top edge.
                // columnWidth / 2 is integer division, so a 15-px width yields a 14-px bar.
                rectF.set(xItemMidPosition - columnWidth / 2, bottom,
                        xItemMidPosition + columnWidth / 2, top);

                // A corner radius of half the width rounds both ends of each segment.
                canvas.drawRoundRect(rectF, columnWidth / 2, columnWidth / 2, columnPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                getMeasuredLength(widthMeasureSpec, true),
                getMeasuredLength(heightMeasureSpec, false)
        );
    }

    /**
     * EXACTLY takes the parent's size, and UNSPECIFIED takes the default without padding. The
     * remaining mode, AT_MOST, takes the default plus padding capped at the parent's limit; a
     * 1020-px default plus 20 px of padding under a 900-px limit measures 900.
     */
    private int getMeasuredLength(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);
        int padding = isWidth ? (getPaddingLeft() + getPaddingRight()) :
                (getPaddingTop() + getPaddingBottom());
        int retVal;
        if (specMode == MeasureSpec.EXACTLY) {
            retVal = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            retVal = isWidth ? defaultWidth : defaultHeight;
        } else {
            retVal = isWidth ? (padding + defaultWidth) : (padding + defaultHeight);
            if (specMode == MeasureSpec.AT_MOST) {
                retVal = Math.min(retVal, specSize);
            }
        }
        return retVal;
    }

    /**
     * The view keeps one internal list. The caller's entries are copied into it, so adding to or
     * removing from the caller's list later has no effect until this is called again.
     */
    public void setChartData(List<SleepTimeChartBean> beanList) {
        if (this.beanList == null) {
            this.beanList = new ArrayList<>();
        }
        this.beanList.clear();
        if(beanList == null || beanList.isEmpty()){
            invalidate();
            return;
        }
        this.beanList.addAll(beanList);

        // Bottom labels take each entry's day in order. There are only seven slots, so at most
        // seven entries fit; with fewer entries, the remaining labels keep their previous text.
        for (int i = 0; i < this.beanList.size(); i++) {
            xAxisBottom[i] = this.beanList.get(i).getDay();
        }

        invalidate();
    }
}
