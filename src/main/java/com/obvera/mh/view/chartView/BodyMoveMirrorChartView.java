/*
 * Draws a mirrored sleep chart: a horizontal band across the middle carries hour ticks and labels,
 * sleep segments appear as tinted columns reflected above and below it, and two value series are
 * drawn as vertical lines, one rising from the band's top edge and one falling from its bottom
 * edge. setChartData copies the caller's lists into this view's own lists, derives the hour range
 * with getXColumnNumber and calls invalidate. onSizeChanged stores the size that the drawing uses.
 * onDraw recomputes the layout values and then paints the axes, the columns and the lines, in that
 * order, onto the same canvas.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.model.StartEndStateBean;
import com.obvera.mh.model.TimeValueBean;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BodyMoveMirrorChartView extends View {
    //x轴高度
    private int xAxisHeight;
    //x轴文字所占的宽度
    private int xAxisTextWidth;
    //x轴文字所占的高度
    private int xAxisTextHeight;
    //y轴的宽度(包括y轴文字)
    private int yAxisWidth;
    //y轴文字所占的高度
    private int yAxisTextHeight;

    //y轴刻度开始的位置
    private int yStartCoordinate;
    //y轴刻度的间隔
    private int yInterval;
    //要显示y轴刻度的个数
    private int yCoordinateNum;

    //上绘制区起始Y位置
    private int upStartY;
    //下绘制区起始Y位置
    private int downStartY;

    //View实际宽度
    private int width;
    //View实际高度
    private int height;

    //绘制区上或下的高度
    private int drawHeight;
    //view的内间隔,顶部和底部的间隔
    private int viewPadding;
    //每小时item所占宽度
    private float xItemWidth;
    //每个item所占高度
    private float yItemHeight;
    //柱子圆角的半径
    private int columnRadius;
    //x轴显示的小时数
    private int xColumnNumber;
    //x轴开始的刻度
    private int xStartCoordinate = -1;
    //x轴结束的刻度
    private int xEndCoordinate = -1;
    //Y轴最大的刻度
    private int yMaxCoordinate;

    /**
     * Sleep segments that define the hour range and the background columns; the first element's
     * start and the last element's end bound the x axis.
     */
    private List<StartEndStateBean> sleepList;
    /**
     * Drawn as lines rising from upStartY.
     */
    private List<TimeValueBean> moveList;
    /**
     * Drawn as lines falling from downStartY.
     */
    private List<TimeValueBean> revolveList;

    //深睡，浅睡，rem，awake的颜色
    private int deepColor;
    private int lightColor;
    private int remColor;
    private int awakeColor;
    //x轴与其文字通用颜色
    private int commonColor;
    //上、下曲线颜色
    private int upLineColor;
    private int downLineColor;
    //x轴背景颜色
    private int xBgColor;
    private TextPaint textPaint;
    private Paint columnPaint;
    private Paint linePaint;
    private Paint coordinatePaint;
    private Paint xBgPaint;

    /**
     * Shared by every column shape, so it is reset before each new shape.
     */
    private Path path;

    //设置默认宽度
    private int defaultWidth;
    //设置默认高度
    private int defaultHeight;

    public BodyMoveMirrorChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path = new Path();
        // With no attributes, the y axis defaults to start 0, interval 3 and 4 steps, so its
        // labels read 3, 6, 9 and 12.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartModuleAttribute, defStyleAttr, 0);
        yStartCoordinate = typedArray.getInt(R.styleable.ChartModuleAttribute_yStartCoordinate, 0);
        yInterval = typedArray.getInt(R.styleable.ChartModuleAttribute_yInterval, 3);
        yCoordinateNum = typedArray.getInt(R.styleable.ChartModuleAttribute_yCoordinateNum, 4);
        typedArray.recycle();

        initView(context);
    }

    public BodyMoveMirrorChartView(Context context) {
        this(context, null);
    }

    public BodyMoveMirrorChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        xAxisHeight = MUtil.dp2px(context, 3);
        xAxisTextWidth = MUtil.dp2px(context, 40);
        xAxisTextHeight = MUtil.dp2px(context, 30);
        yAxisWidth = MUtil.dp2px(context, 30);
        yAxisTextHeight = MUtil.dp2px(context, 20);
        drawHeight = MUtil.dp2px(context, 70);
        viewPadding = MUtil.dp2px(context, 10);
        columnRadius = MUtil.dp2px(context, 2);

        defaultWidth = MUtil.dp2px(context, 340);
        // Two drawing halves, the padding above and below them, and a band as tall as the x labels
        // between them.
        defaultHeight = viewPadding * 2 + drawHeight * 2 + xAxisTextHeight;

        // The mask keeps the RGB bits and caps alpha at 0x4c, so an opaque gray becomes about 30%
        // opaque (76/255).
        deepColor = getResources().getColor(R.color.gray4) & 0x4cffffff;
        lightColor = getResources().getColor(R.color.gray3) & 0x4cffffff;
        remColor = getResources().getColor(R.color.gray2) & 0x4cffffff;
        awakeColor = getResources().getColor(R.color.gray1) & 0x4cffffff;
        commonColor = getResources().getColor(R.color.gray2);
        upLineColor = getResources().getColor(R.color.red1);
        downLineColor = getResources().getColor(R.color.green2);
        xBgColor = getResources().getColor(R.color.colorWhite);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(commonColor);
        textPaint.setTextSize(MUtil.sp2px(context, 12));

        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(MUtil.dp2px(context, 1));

        coordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setColor(commonColor);

        xBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xBgPaint.setStyle(Paint.Style.FILL);
        xBgPaint.setColor(xBgColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        this.width = w;
        this.height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without segments, or with an hour range that could not be parsed (-1), nothing is drawn.
        if (sleepList == null || sleepList.isEmpty() || revolveList == null || moveList == null || xStartCoordinate == -1 || xEndCoordinate == -1) {
            //当前无数据直接返回
            return;
        }
        // The plot excludes the y axis strip on the right. For example, with 930 px of width, a 90
        // px strip and 8 hours, each hour gets 105 px.
        xItemWidth = (float) (width - yAxisWidth) / xColumnNumber;
        yItemHeight = (float) drawHeight / yCoordinateNum;
        // With the defaults this is 0 + 3 * 4 = 12, the value that reaches the full drawHeight.
        yMaxCoordinate = yStartCoordinate + yInterval * yCoordinateNum;

        //上、下的起始Y的位置
        upStartY = viewPadding + drawHeight;
        // Measured from the bottom, so any extra height beyond the default goes into the middle
        // band.
        downStartY = height - viewPadding - drawHeight;

        //绘制x轴、y轴
        drawXAxis(canvas);
        drawYAxis(canvas);

        //绘制背景柱子
        drawBgColumn(canvas);

        //绘制上下曲线
        drawUpDownLine(canvas);
    }

    //绘制X轴相关
    private void drawXAxis(Canvas canvas) {
        // Fills the band between the two halves, from upStartY down to downStartY.
        canvas.drawRect(0,
                viewPadding + drawHeight,
                width,
                height - viewPadding - drawHeight,
                xBgPaint);
        int measurement;
        // Label stride: every hour up to 6 hours, every 2nd hour up to 18, otherwise every 3rd. In
        // the general case no labels are drawn at the two ends.
        if (xColumnNumber <= 6) {
            measurement = 1;
        } else if (xColumnNumber <= 18) {
            measurement = 2;
        } else {
            measurement = 3;
        }
        // A one-hour range has no inner tick to label, so both ends get ticks and labels, each
        // label moved half a text width inward to stay on screen.
        if (xColumnNumber == 1) {
            canvas.drawLine(0, upStartY, 0, upStartY + xAxisHeight, coordinatePaint);
            canvas.drawLine(width - yAxisWidth, upStartY, width - yAxisWidth, upStartY + xAxisHeight, coordinatePaint);

            canvas.drawLine(0, downStartY, 0, downStartY - xAxisHeight, coordinatePaint);
            canvas.drawLine(width - yAxisWidth, downStartY, width - yAxisWidth, downStartY - xAxisHeight, coordinatePaint);

            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", xStartCoordinate % 24),
                    xAxisTextWidth / 2,
                    MUtil.getBaseLine(textPaint, upStartY + xAxisTextHeight, xAxisTextHeight),
                    textPaint);

            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", xEndCoordinate % 24),
                    width - yAxisWidth - xAxisTextWidth / 2,
                    MUtil.getBaseLine(textPaint, upStartY + xAxisTextHeight, xAxisTextHeight),
                    textPaint);
        } else {
            // There is one tick for each hour boundary, xColumnNumber + 1 in total. Ticks point
            // into the band from both of its edges.
            for (int i = 0; i <= xColumnNumber; i++) {
                canvas.drawLine(xItemWidth * i,
                        upStartY,
                        xItemWidth * i,
                        upStartY + xAxisHeight,
                        coordinatePaint);

                canvas.drawLine(xItemWidth * i,
                        downStartY,
                        xItemWidth * i,
                        downStartY - xAxisHeight,
                        coordinatePaint);

                // Hours wrap past midnight: a start of 22 with i = 3 gives "01:00".
                if (i != 0 && i != xColumnNumber && i % measurement == 0) {
                    //绘制x轴文字
                    canvas.drawText(String.format(Locale.getDefault(), "%02d:00", (xStartCoordinate + i) % 24),
                            xItemWidth * i,
                            MUtil.getBaseLine(textPaint, upStartY + xAxisTextHeight, xAxisTextHeight),
                            textPaint);
                }
            }

        }

    }

    //绘制y轴相关
    private void drawYAxis(Canvas canvas) {
        // Dots step away from the band by yItemHeight on both sides. The baseline dot at i = 0
        // gets no label.
        for (int i = 0; i <= yCoordinateNum; i++) {
            float yUpItemMidPos = (upStartY - yItemHeight * i);
            float yDownItemMidPos = (downStartY + yItemHeight * i);
            //绘制y轴坐标
            canvas.drawCircle(width - yAxisWidth, yUpItemMidPos, 5f, coordinatePaint);
            canvas.drawCircle(width - yAxisWidth, yDownItemMidPos, 5f, coordinatePaint);
            if (i != 0) {
                //绘制y轴文字
                canvas.drawText(String.valueOf(yStartCoordinate + yInterval * i), width - yAxisWidth / 2, MUtil.getBaseLine(textPaint, yAxisTextHeight / 2 + (yUpItemMidPos), yAxisTextHeight), textPaint);
                canvas.drawText(String.valueOf(yStartCoordinate + yInterval * i), width - yAxisWidth / 2, MUtil.getBaseLine(textPaint, yAxisTextHeight / 2 + (yDownItemMidPos), yAxisTextHeight), textPaint);
            }
        }
    }

    //绘制背景柱子
    private void drawBgColumn(Canvas canvas) {
        int columnColor = 0;
        int columnHeight = 0;
        StartEndStateBean ssb;
        for (int i = 0; i < sleepList.size(); i++) {
            ssb = sleepList.get(i);
            // Segments with status 4 or 5 produce no column.
            if (ssb.getStatus() == 4 || ssb.getStatus() == 5) {
                //跳过状态4、5
                continue;
            }
            // Column height depends on the status: 0 fills drawHeight, 1 is 3/4, 2 is 5/12 and 3
            // is 1/8. With integer math, a drawHeight of 210 gives 210, 157, 87 and 26.
            switch (ssb.getStatus()) {
                case 0:
                    columnColor = deepColor;
                    columnHeight = drawHeight;
                    break;
                case 1:
                    columnColor = lightColor;
                    columnHeight = drawHeight * 3 / 4;
                    break;
                case 2:
                    columnColor = remColor;
                    columnHeight = drawHeight * 5 / 12;
                    break;
                case 3:
                    columnColor = awakeColor;
                    columnHeight = (drawHeight / 8);
                    break;
            }

            float start = getXCoordinate(ssb.getStart());
            float end = getXCoordinate(ssb.getEnd());
            path.reset();
            columnPaint.setColor(columnColor);
            // A column no wider than two corner radii is drawn as a plain rectangle, since the
            // rounded corners would not fit.
            if (end - start <= columnRadius * 2) {
                path.moveTo(start, upStartY);
                path.lineTo(start, upStartY - columnHeight);
                path.lineTo(end, upStartY - columnHeight);
                path.lineTo(end, upStartY);
                canvas.drawPath(path, columnPaint);

                path.reset();
                path.moveTo(start, downStartY);
                path.lineTo(start, downStartY + columnHeight);
                path.lineTo(end, downStartY + columnHeight);
                path.lineTo(end, downStartY);
                canvas.drawPath(path, columnPaint);

            } else {
                // Only the edge away from the band is rounded, with quadratic curves spanning
                // columnRadius. The fill closes the open path back along the band edge.
                path.moveTo(start, upStartY);
                path.lineTo(start, upStartY - columnHeight + columnRadius);
                path.quadTo(start, upStartY - columnHeight, start + columnRadius, upStartY - columnHeight);

                path.lineTo(end - columnRadius, upStartY - columnHeight);
                path.quadTo(end, upStartY - columnHeight, end, upStartY - columnHeight + columnRadius);

                path.lineTo(end, upStartY);
                canvas.drawPath(path, columnPaint);

                // The lower half repeats the shape reflected about downStartY.
                path.reset();
                path.moveTo(start, downStartY);
                path.lineTo(start, downStartY + columnHeight - columnRadius);
                path.quadTo(start, downStartY + columnHeight, start + columnRadius, downStartY + columnHeight);

                path.lineTo(end - columnRadius, downStartY + columnHeight);
                path.quadTo(end, downStartY + columnHeight, end, downStartY + columnHeight - columnRadius);

                path.lineTo(end, downStartY);
                canvas.drawPath(path, columnPaint);
            }
        }

    }

    //绘制上下曲线
    private void drawUpDownLine(Canvas canvas) {
        //绘制上层曲线
        linePaint.setColor(upLineColor);
        for (TimeValueBean move : moveList) {
            // Values at or below the y start are skipped, and values above yMaxCoordinate are
            // clamped to the top.
            if (move.getValue() > yStartCoordinate) {
                int i = move.getValue() > yMaxCoordinate ? yMaxCoordinate : move.getValue();
                //起点坐标
                float xUp = getXCoordinate(move.getTime());
                // Points whose time maps outside the plot width are dropped.
                if (xUp < 0 || xUp > width - yAxisWidth) {
                    continue;
                }
                // Maps the value linearly into the upper half. With yStart 0, yMax 12, value 6,
                // drawHeight 210 and viewPadding 30, yUp = 30 + 6 * 210 / 12 = 135, so the line
                // runs from 240 up to 135, which is half the height.
                float yUp = viewPadding + ((float) (yMaxCoordinate - i) * drawHeight) / (yMaxCoordinate - yStartCoordinate);
                canvas.drawLine(xUp, upStartY, xUp, yUp, linePaint);
            }
        }

        //绘制下面曲线
        linePaint.setColor(downLineColor);
        for (TimeValueBean revolve : revolveList) {
            if (revolve.getValue() > yStartCoordinate) {
                int i = revolve.getValue() > yMaxCoordinate ? yMaxCoordinate : revolve.getValue();
                //起点坐标
                float xDown = getXCoordinate(revolve.getTime());
                if (xDown < 0 || xDown > width - yAxisWidth) {
                    continue;
                }
                // Mirror of the upper mapping: a value equal to yMaxCoordinate reaches height -
                // viewPadding.
                float yDown = height - viewPadding - ((float) (yMaxCoordinate - i) * drawHeight) / (yMaxCoordinate - yStartCoordinate);
                canvas.drawLine(xDown, downStartY, xDown, yDown, linePaint);
            }
        }

    }

    /**
     * 返回当前X轴时间坐标
     */
    private float getXCoordinate(String dateTime) {
        // The helper's result is treated as seconds after the start hour. Dividing by the range in
        // seconds scales it to the plot width: 5400 s in an 8-hour range over 930 px gives 5400 *
        // 930 / 28800 = 174.375.
        int duration = MUtil.getTimeDuration(xStartCoordinate, dateTime, "HH:mm");
        //按秒数换算成X轴上的位置
        return (float) duration * (width - yAxisWidth) / (xColumnNumber * 3600);
    }

    /**
     * 获取x轴柱状的数量
     */
    private void getXColumnNumber() {
        // Leaves the coordinates as they were; onDraw already refuses to draw an empty sleepList.
        if (sleepList == null || sleepList.isEmpty()) {
            return;
        }
        String sleepStartTime = sleepList.get(0).getStart();
        if (TextUtils.isEmpty(sleepStartTime) || !sleepStartTime.contains(":")) {
            xStartCoordinate = -1;
            return;
        }
        // Only the hour is kept, so the axis starts on a whole hour at or before the first
        // segment.
        xStartCoordinate = MUtil.getHourAndMinute(sleepStartTime, "HH:mm")[0];

        // When this returns early, xStartCoordinate is already set, but xEndCoordinate is -1,
        // which stops onDraw.
        String sleepEndTime = sleepList.get(sleepList.size() - 1).getEnd();
        if (TextUtils.isEmpty(sleepEndTime) || !sleepEndTime.contains(":")) {
            xEndCoordinate = -1;
            return;
        }
        int[] hourAndMinute = MUtil.getHourAndMinute(sleepEndTime, "HH:mm");
        // Rounds the end up to the next whole hour: 06:20 becomes 7, and 23:30 becomes 24, which
        // the labels print as 00:00.
        xEndCoordinate = hourAndMinute[0] + (hourAndMinute[1] != 0 ? 1 : 0);

        // Equal hours are treated as a full day. Otherwise a range that crosses midnight wraps:
        // start 22 and end 7 give 7 - 22 + 24 = 9 hours.
        if (xStartCoordinate == xEndCoordinate) {
            xColumnNumber = 24;
        } else {
            xColumnNumber = xEndCoordinate - xStartCoordinate;
            if (xEndCoordinate < xStartCoordinate) xColumnNumber += 24;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredLength(widthMeasureSpec, true),
                getMeasuredLength(heightMeasureSpec, false));
    }

    /**
     * 获取View的宽度或高度
     */
    private int getMeasuredLength(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        int result;
        // An exact spec is used as given. An unspecified spec gets the default size without
        // padding, and an at-most spec gets the default plus padding, capped at the offered size.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            result = isWidth ? defaultWidth : defaultHeight;
        } else {
            result = isWidth ? defaultWidth + padding : defaultHeight + padding;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Any old data is cleared first. The move and revolve series are taken only when sleep data is
     * present, so without it all three lists stay empty and onDraw draws nothing.
     */
    public void setChartData(List<StartEndStateBean> bgData, List<TimeValueBean> moveData, List<TimeValueBean> revolveData) {
        if (this.sleepList == null) {
            this.sleepList = new ArrayList<>();
        }
        this.sleepList.clear();
        if (this.moveList == null) {
            this.moveList = new ArrayList<>();
        }
        this.moveList.clear();
        if (this.revolveList == null) {
            this.revolveList = new ArrayList<>();
        }
        this.revolveList.clear();
        if (bgData != null && !bgData.isEmpty()) {
            this.sleepList.addAll(bgData);
            if (moveData != null && !moveData.isEmpty()) {
                this.moveList.addAll(moveData);
            }
            if (revolveData != null && !revolveData.isEmpty()) {
                this.revolveList.addAll(revolveData);
            }
            // The hour range must be derived before the redraw, since onDraw and getXCoordinate
            // depend on it.
            getXColumnNumber();
        }

        invalidate();
    }
}
