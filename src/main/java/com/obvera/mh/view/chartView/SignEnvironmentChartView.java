/*
 * Draws an hour-based x axis, a value scale in a strip on the right, an optional shaded band
 * between two values, and a smoothed curve through time/value samples. setChartData copies the
 * caller's lists, derives the hour range and column count from the sleep entries (or a fixed
 * 18:00-to-18:00 day), then invalidates. onDraw skips drawing until both lists and the hour range
 * are usable. It then sets the shared pixel fields before painting the x axis, band, y scale and
 * curve in that order, so the curve lies on top.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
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

public class SignEnvironmentChartView extends View {

    /**
     * Control points sit this fraction of half the neighbour-to-neighbour distance from each
     * point; 0 would give straight segments.
     */
    private static final float SMOOTHNESS = 0.35f;

    private int defaultWidth;    // 默认宽度
    private int defaultHeight;   // 默认高度

    private int width;      // 实际宽度
    private int height;     // 实际高度
    private int drawHeight; // 绘制图表的区域高
    /**
     * Pixel row of the x axis, set in onDraw; ticks hang below it and the y scale steps upward
     * from it.
     */
    private int bottomY;    // x轴的y坐标

    private int yStartCoordinate; // 坐标轴Y轴起始刻度值
    private int yMaxCoordinate;  // y轴最大刻度
    private int yInterval; // y轴刻度间隔
    private int yCoordinateNum; // y轴坐标个数

    private int curveWidth; // 曲线线宽
    private int coverWidth; // 最佳区间线宽
    private int paddingTop; // 顶部留白
    private int columnRadius; // 矩形圆角幅度

    private int xAxisTextWidth;  // x轴文字宽度
    private int xAxisTextHeight; // x轴文字高度
    private int xAxisHeight;     // x轴高度

    private int yAxisTextHeight; // y轴文字高度
    private int yAxisWidth;      // y轴宽

    private int commonColor;    // 通用颜色（坐标轴刻度、文字）
    private int coverColor;     // 最佳区间颜色
    private int coverLineColor; // 最佳区间线颜色
    private int curveColor;     // 曲线颜色

    private int deepColor;  // 深睡颜色
    private int lightColor; // 浅睡颜色
    private int remColor;   // 快速眼动颜色
    private int awakeColor; // 醒来颜色

    private List<StartEndStateBean> sleepList; // 睡眠状态集合
    private List<TimeValueBean> beanList;
    private List<PointF> pointList;
    private int columnNumber;// 柱状图个数
    private float xItemWidth; // 每个x轴间隔宽度
    private float yItemHeight; // 每个y轴间隔高度

    private int startCoordinate = -1; // x轴起始刻度
    /**
     * Both start at -1, which onDraw reads as no valid range.
     */
    private int endCoordinate = -1; // x轴最大刻度，如果和x轴起始刻度相等则为24小时

    private TextPaint textPaint;
    private Paint coordinatePaint;
    private Paint columnPaint;
    private Paint linePaint; // 曲线画笔
    private Paint coverPaint; // 最佳区间画笔
    private Path path= new Path();

    private boolean isCover = true; // 是否有最佳区间
    private int coverTop; // 最佳区间顶部值
    private int coverBottom; // 最佳区间底部值

    private boolean is24HourXAxis = false; // x轴刻度是不是24小时
    private boolean isLinkTempUnit = false; // 是否根据温度单位显示图表（摄氏度和华氏度）


    public SignEnvironmentChartView(Context context) {
        this(context,null);
    }

    public SignEnvironmentChartView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * By default the y scale runs 0..100 in ten steps of 10 and the band covers the first step.
     * initView must follow the attribute reads because it builds coverPaint only when isCover is
     * set.
     */
    public SignEnvironmentChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChartModuleAttribute,defStyleAttr,0);
        yStartCoordinate = array.getInt(R.styleable.ChartModuleAttribute_yStartCoordinate, 0);
        yInterval = array.getInt(R.styleable.ChartModuleAttribute_yInterval, 10);
        yCoordinateNum = array.getInt(R.styleable.ChartModuleAttribute_yCoordinateNum, 10);
        coverBottom = array.getInt(R.styleable.ChartModuleAttribute_coverBottom, yStartCoordinate);
        coverTop = array.getInt(R.styleable.ChartModuleAttribute_coverTop, yStartCoordinate + yInterval);
        isCover = array.getBoolean(R.styleable.ChartModuleAttribute_isCover, true);
        is24HourXAxis = array.getBoolean(R.styleable.ChartModuleAttribute_is24HourXAxis, false);
        isLinkTempUnit = array.getBoolean(R.styleable.ChartModuleAttribute_isLinkTempUnit, false);
        array.recycle();

        initView(context);
    }

    private void initView(Context context) {
        xAxisTextWidth = MUtil.dp2px(context, 30);
        xAxisTextHeight = MUtil.dp2px(context, 30);
        xAxisHeight = MUtil.dp2px(context, 3);

        yAxisTextHeight = MUtil.dp2px(context, 25);
        yAxisWidth = MUtil.dp2px(context, 30);
        curveWidth = MUtil.dp2px(context, 2);
        coverWidth = 2;

        paddingTop = MUtil.dp2px(context, 10);
        columnRadius = MUtil.dp2px(context, 2);
        drawHeight = MUtil.dp2px(getContext(), 130);
        defaultWidth = MUtil.dp2px(context, 340);
        // Top gap, plot area, tick marks and label row stacked top to bottom.
        defaultHeight = paddingTop + drawHeight + xAxisHeight + xAxisTextHeight;

        // ANDing keeps the RGB bits and caps alpha at 0x4c, so an opaque resource color becomes
        // about 30% opaque; the 0x19 mask below gives about 10%.
        deepColor = getResources().getColor(R.color.gray4) & 0x4cFFFFFF;
        lightColor = getResources().getColor(R.color.gray3) & 0x4cFFFFFF;
        remColor = getResources().getColor(R.color.gray2) & 0x4cFFFFFF;
        awakeColor = getResources().getColor(R.color.gray1) & 0x4cFFFFFF;
        commonColor = getResources().getColor(R.color.gray2);
        coverColor = getResources().getColor(R.color.green2) & 0x4cFFFFFF;
        coverLineColor = getResources().getColor(R.color.colorWhite) & 0x19FFFFFF;

        curveColor = getResources().getColor(R.color.green2);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(MUtil.sp2px(context,10));
        textPaint.setColor(commonColor);

        coordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setStrokeWidth(3);
        coordinatePaint.setColor(commonColor);

        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);

        // isCover is assigned only in the constructor, so coverPaint exists whenever drawBestCover
        // uses it.
        if (isCover) {
            coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            coverPaint.setStyle(Paint.Style.FILL);
            coverPaint.setColor(coverColor);
        }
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

        // In 24-hour mode an empty sleep list is allowed, but setChartData must still have
        // received a non-null column list, or the coordinates stay -1 and nothing is drawn.
        if (sleepList == null || (!is24HourXAxis && sleepList.isEmpty())) return;
        if (beanList == null || beanList.isEmpty()) return;
        if (startCoordinate ==-1 || endCoordinate ==-1) return;

        // The plot spans the width minus the right strip; e.g. width 1000, yAxisWidth 90 and 9
        // columns give about 101 px per hour.
        xItemWidth = (float) (width - yAxisWidth) / columnNumber;
        yItemHeight = (float) drawHeight / yCoordinateNum;

        yMaxCoordinate = yStartCoordinate + yCoordinateNum * yInterval;
        bottomY = height - xAxisTextHeight - xAxisHeight;

        drawXAxis(canvas);
        drawBestCover(canvas);
        drawYAxis(canvas);
        drawCurve(canvas);
    }


    private void drawXAxis(Canvas canvas) {
        if (is24HourXAxis) {
            // Fixed day from 18:00: tick i stands for hour (i + 18) % 24 and every third interior
            // tick is labelled, so i = 3 shows 21:00 and i = 6 shows 00:00.
            for (int i = 0; i < 25; i++) {
                canvas.drawLine(xItemWidth * i, bottomY, xItemWidth * i, bottomY + xAxisHeight, coordinatePaint);
                if (i != 0 && i != 24) {
                    if (i % 3 == 0) {
                        canvas.drawText(String.format(Locale.getDefault(), "%02d:00", (i + 18) % 24), xItemWidth * i, MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
                    }
                }
            }
        } else {
            int interval;
            // Up to 6 hours every tick is labelled, up to 18 every second one, beyond that every
            // third.
            if (columnNumber <= 6) {
                interval = 1;
            } else if (columnNumber <= 18) {
                interval = 2;
            } else {
                interval = 3;
            }
            // One column has no interior ticks, so both end hours are labelled, each shifted half
            // a label width inward.
            if (columnNumber == 1) {
                canvas.drawLine(0, bottomY, 0, bottomY + xAxisHeight, coordinatePaint);
                canvas.drawLine(width - yAxisWidth, bottomY, width - yAxisWidth, bottomY + xAxisHeight, coordinatePaint);
                canvas.drawText(String.format(Locale.getDefault(), "%02d:00", startCoordinate % 24), xAxisTextWidth / 2, MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
                canvas.drawText(String.format(Locale.getDefault(), "%02d:00", endCoordinate % 24), width - yAxisWidth - xAxisTextWidth / 2, MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
            } else {
                for (int i = 0; i <= columnNumber; i++) {
                    canvas.drawLine(xItemWidth * i, bottomY, xItemWidth * i, bottomY + xAxisHeight, coordinatePaint);
                    if (i != 0 && i != columnNumber) {
                        if (i % interval == 0) {
                            // Labels wrap past midnight; start 22 with 9 columns labels i = 2, 4,
                            // 6, 8 as 00:00, 02:00, 04:00, 06:00.
                            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", (startCoordinate + i) % 24), xItemWidth * i, MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
                        }
                    }
                }
            }
        }
    }

    private void drawBestCover(Canvas canvas) {
        if (isCover) {
            // Values map linearly so yMaxCoordinate lands at paddingTop and yStartCoordinate at
            // paddingTop + drawHeight; the math is integer, so the pixel is truncated. With scale
            // 0..100, drawHeight 390 and coverTop 10: 90 * 390 / 100 = 351.
            float top = paddingTop + (yMaxCoordinate - coverTop) * drawHeight / (yMaxCoordinate - yStartCoordinate);
            float bottom = paddingTop + (yMaxCoordinate - coverBottom) * drawHeight / (yMaxCoordinate - yStartCoordinate);
            canvas.drawRect(0, top, width, bottom, coverPaint);
            linePaint.setStrokeWidth(coverWidth);
            linePaint.setColor(coverLineColor);
            canvas.drawLine(0, top, width, top, linePaint);
            canvas.drawLine(0, bottom, width, bottom, linePaint);
        }
    }

    /**
     * Puts a dot at each of the yCoordinateNum + 1 rows on the plot's right edge and labels all
     * but the bottom one in the right strip.
     */
    private void drawYAxis(Canvas canvas) {
        boolean isF = isLinkTempUnit;
        for (int i = 0; i <= yCoordinateNum; i++) {
            float y = height - xAxisTextHeight - xAxisHeight - yItemHeight * i;
            canvas.drawCircle(width - yAxisWidth, y, 5, coordinatePaint);
            if (i != 0) {
                int value = yStartCoordinate + yInterval * i;
                // With isLinkTempUnit the label becomes MUtil.C2F of the value, truncated to int;
                // dot positions stay on the original scale.
                canvas.drawText(""+(isF ? (int) MUtil.C2F(value) : value), width - yAxisWidth / 2, MUtil.getBaseLine(textPaint, y + yAxisTextHeight / 2, yAxisTextHeight), textPaint);
            }
        }
    }

    /**
     * 睡眠质量柱状图
     */
    private void drawBgColumn(Canvas canvas) {
        if (!sleepList.isEmpty()) {
            int color=0; // 背景色
            int columnHeight=0; // 柱状图高度
            for (int i = 0; i < sleepList.size(); i++) {
                StartEndStateBean bean = sleepList.get(i);
                if (bean.getStatus() == 4 || bean.getStatus() == 5) continue;// 状态4、5不绘制
                switch (bean.getStatus()) {
                    case 0: // 深睡
                        color = deepColor;
                        columnHeight = drawHeight;
                        break;
                    case 1: // 浅睡
                        color = lightColor;
                        columnHeight = drawHeight*3/4;
                        break;
                    case 2: // 快速眼动
                        color = remColor;
                        columnHeight = drawHeight*5/12;
                        break;
                    case 3: // 醒来
                        color = awakeColor;
                        columnHeight = drawHeight/8;
                        break;
                }

                int start = getXCoordinate(bean.getStart());
                int end = getXCoordinate(bean.getEnd());

                path.reset();
                // Columns no wider than two corner radii get square tops; wider ones round both
                // top corners with quadratic curves. The open bottom edge is closed by the fill.
                if (end-start <= columnRadius * 2){
                    path.moveTo(start, bottomY);
                    path.lineTo(start, bottomY - columnHeight );
                    path.lineTo(end, bottomY - columnHeight );
                    path.lineTo(end, bottomY);
                }else{
                    path.moveTo(start, bottomY);
                    path.lineTo(start, bottomY - columnHeight + columnRadius);
                    path.quadTo(start, bottomY - columnHeight, columnRadius + start, bottomY - columnHeight);
                    path.lineTo(end - columnRadius, bottomY - columnHeight);
                    path.quadTo(end, bottomY - columnHeight, end, bottomY - columnHeight + columnRadius);
                    path.lineTo(end, bottomY);
                }
                columnPaint.setColor(color);
                canvas.drawPath(path, columnPaint);
            }
        }
    }

    /**
     * 数据曲线
     */
    private void drawCurve(Canvas canvas) {
        // Maps each sample to a pixel point, then joins the points with cubic Bézier segments
        // whose control points follow the previous-to-next direction.
        if (pointList == null)  pointList = new ArrayList<>();
        pointList.clear();

        for (int i = 0; i < beanList.size(); i++) {
            float x = getXCoordinate(beanList.get(i).getTime());
            // Samples left of the start or past the plot's right edge are dropped, not clamped;
            // points keep list order, so samples should be sorted by time.
            if (x < 0)continue;
            if (x > width - yAxisWidth)continue;
            int value = beanList.get(i).getValue();
            if (value < yStartCoordinate) value = yStartCoordinate;
            if (value > yMaxCoordinate) value = yMaxCoordinate;
            float y = paddingTop + (yMaxCoordinate - value) * drawHeight / (yMaxCoordinate - yStartCoordinate);
            pointList.add(new PointF(x, y));
        }

        if (!pointList.isEmpty()){
            // lX and lY carry the previous point's offset into the next segment: its first control
            // point is previous + l, while the one entering it was previous − l. Those lie on one
            // line, so joins are smooth; the first segment uses 0.
            float lX = 0, lY = 0; // 控制点偏移量
            path.reset();
            path.moveTo(pointList.get(0).x, pointList.get(0).y);
            for (int i = 1; i < pointList.size(); i++) {
                PointF point = pointList.get(i);
                PointF previousPoint = pointList.get(i - 1);
                float previousOx = previousPoint.x + lX;
                float previousOy = previousPoint.y + lY;
                int nextIndex = ((i + 1) < pointList.size() ? (i + 1) : i);
                PointF nextPoint = pointList.get(nextIndex);
                // For points (0,100), (10,50), (20,80): segment 1 gets l = (3.5, −3.5), controls
                // (0,100) and (6.5,53.5). Segment 2 starts at (13.5,46.5) and, using itself as
                // next, gets l = (1.75, 5.25) and control (18.25,74.75).
                lX = (nextPoint.x - previousPoint.x) / 2 * SMOOTHNESS;
                lY = (nextPoint.y - previousPoint.y) / 2 * SMOOTHNESS;
                float nowX = point.x - lX;
                float nowY = point.y - lY;
                path.cubicTo(previousOx, previousOy, nowX, nowY, point.x, point.y);
            }
            linePaint.setStrokeWidth(curveWidth);
            linePaint.setColor(curveColor);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawPath(path, linePaint);
        }
    }

    /**
     * 根据时间计算在x轴上的位置
     */
    private int getXCoordinate(String timeString) {
        // columnNumber * 3600 duration units span the plot width; plot width 960, 8 columns and
        // duration 7200 give 960 * 7200 / 28800 = 240, truncated to whole pixels.
        int duration = MUtil.getTimeDuration(startCoordinate, timeString, "HH:mm");
        return (width - yAxisWidth) * duration / (columnNumber * 3600);

    }
    /**
     * 计算x轴起止时间，小时整
     */
    private void getXColumnNumber() {
        // Reads the range from the first entry's start and the last entry's end, so the sleep list
        // must be in time order.
        if (is24HourXAxis) {
            columnNumber = 24;
            startCoordinate = 18;
            endCoordinate = 18; // 24 小时
        } else {
            if (sleepList == null) return;
            if (sleepList.isEmpty()) return;
            // 计算x轴起始刻度
            String startTime = sleepList.get(0).getStart();
            // A missing or colon-less time sets -1 and returns, so onDraw skips drawing until
            // valid data arrives.
            if (TextUtils.isEmpty(startTime) || !startTime.contains(":")) {
                startCoordinate = -1;
                return;
            }
            startCoordinate = MUtil.getHourAndMinute(startTime,"HH:mm")[0];

            String endTime = sleepList.get(sleepList.size() - 1).getEnd();
            if (TextUtils.isEmpty(endTime) || !endTime.contains(":")) {
                endCoordinate = -1;
                return;
            }
            // 计算x轴结束刻度
            int[] endCoordinateTime = MUtil.getHourAndMinute(endTime, "HH:mm");
            // Minutes round the end up to the next hour: start 22:40 and end 06:15 give 22 and 7.
            endCoordinate = endCoordinateTime[0] + (endCoordinateTime[1] == 0 ? 0 : 1);

            if (startCoordinate == endCoordinate) {
                // 24小时
                columnNumber = 24;
            } else {
                columnNumber = endCoordinate - startCoordinate;
                // Crossing midnight wraps: 7 − 22 = −15, plus 24 gives 9 columns.
                if (endCoordinate < startCoordinate)
                    columnNumber = 24 + columnNumber;
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredLength(widthMeasureSpec, true);
        int measuredHeight = getMeasuredLength(heightMeasureSpec, false);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * EXACTLY takes the given size, AT_MOST the default plus padding capped at the given size, and
     * UNSPECIFIED the default without padding.
     */
    private int getMeasuredLength(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            result = isWidth ? defaultWidth : defaultHeight;
        } else {
            result = isWidth ? padding + defaultWidth : padding + defaultHeight;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Copies the entries into the view's own lists, so later changes to the caller's lists don't
     * reach the chart; the beans themselves are shared. A null or empty curve list stops onDraw.
     */
    public void setChartData(List<StartEndStateBean> columnData,List<TimeValueBean> curveData) {
        if (sleepList == null) sleepList = new ArrayList<>();
        sleepList.clear();

        if (beanList == null) beanList = new ArrayList<>();
        beanList.clear();

        if (curveData != null && !curveData.isEmpty()){
            beanList.addAll(curveData);
        }

        // A null column list leaves the previous hour range in place although the sleep list was
        // just cleared.
        if (columnData != null) {
            if (!columnData.isEmpty()) sleepList.addAll(columnData);
            getXColumnNumber();
        }
        invalidate();
    }
}
