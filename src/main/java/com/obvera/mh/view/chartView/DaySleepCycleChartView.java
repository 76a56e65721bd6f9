/*
 * Draws one night's sleep record as a horizontal timeline: each StartEndStateBean becomes a
 * rounded bar whose height shows its sleep state, or a marker for leaving bed or heart stop,
 * placed by its start and end times. setChartData copies the beans and derives a whole-hour range
 * (startCoordinate, endCoordinate, columnNumber) from the first start and the last end, then
 * invalidate triggers onDraw. onDraw splits the measured width into columnNumber hour columns,
 * draws the hour axis and the night bands, then each bean in list order. Every time becomes an x
 * through getXCoordinate on that same range, so the range must be set before drawing; onDraw draws
 * nothing while it is -1 or the list is empty.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.model.StartEndStateBean;
import com.obvera.mh.util.ImageUtils;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DaySleepCycleChartView extends View {

    /**
     * Measured size in pixels, set only by onSizeChanged and used by every x and y computation
     * while drawing.
     */
    private int width;
    private int height;
    private int defaultWidth;
    private int defaultHeight;

    /**
     * Owned copy of the beans given to setChartData, created on the first call and cleared and
     * refilled on each later one.
     */
    private List<StartEndStateBean> sleepList;

    /**
     * 起始坐标
     */
    private int startCoordinate = -1;
    /**
     * 结束坐标
     */
    private int endCoordinate = -1;
    /**
     * 转换为写x轴上的坐标系格数
     */
    private int columnNumber;

    /**
     * 坐标x每个单位的代表的宽度
     */
    private float itemWidth;

    /**
     * 颜色设置
     */
    private int deepColor;
    private int lightColor;
    private int remColor;
    private int awakeColor;
    private int leaveColor;
    private int heartStopColor;
    private int midLineColor;
    private int shadowColor;
    private int layerColor;
    private int axisColor;
    private int nightColor;

    /**
     * 尺寸设置
     */
    private int viewPadding;
    private int iconHeight;
    /**
     * Half-heights of the bars: drawColumn doubles them, so a deep bar is 140 dp tall and an awake
     * bar 32 dp.
     */
    private int columnDeep;
    private int columnLight;
    private int columnRem;
    private int columnAwake;
    private int columnRoundCorner;
    /**
     * 立即睡眠图标到深睡间距
     */
    private int iconPadding;
    private int axisTextHeight;
    private int leaveTimeHeight;
    private int midLineHeight;
    private int nightHeight;
    private int axisPadding;
    private int axisTextWidth;
    private int axisHeight;
    private int axisTextSize;
    private int innerTextSize;

    private Bitmap leaveBitmap;
    private Bitmap heartStopBitmap;
    private Bitmap moonBitmap;
    /**
     * One rectangle reused for every bar, so drawing allocates none per bean.
     */
    private RectF columnRectF;
    private TextPaint textPaint;
    /**
     * 用于绘制横轴
     */
    private Paint linePaint;
    private Paint columnPaint;
    /**
     * 用于绘制绿线和月亮
     */
    private Paint nightPaint;
    /**
     * 用于绘制其他图层
     */
    private Paint otherPaint;

    public DaySleepCycleChartView(Context context) {
        this(context, null);
    }

    public DaySleepCycleChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Every constructor ends here; sizes, colors and icons are fixed once by initView through this
     * context.
     */
    public DaySleepCycleChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        columnRectF = new RectF();
        initView(context);
    }

    private void initView(Context context) {

        columnRoundCorner = MUtil.dp2px(context, 2);
        nightHeight = MUtil.dp2px(context, 15);
        axisTextHeight = MUtil.dp2px(context, 30);
        axisTextWidth = MUtil.dp2px(context, 40);
        axisHeight = MUtil.sp2px(context, 5);
        iconHeight = MUtil.dp2px(context, 21);
        midLineHeight = MUtil.dp2px(context, 1);
        leaveTimeHeight = MUtil.dp2px(context, 11);

        // Deep is the tallest state, so columnDeep also sets the vertical reach of the leave and
        // heart-stop lines and the space reserved above and below the midline.
        columnDeep = MUtil.dp2px(context, 70);
        columnLight = MUtil.dp2px(context, 52);
        columnRem = MUtil.dp2px(context, 32);
        columnAwake = MUtil.dp2px(context, 16);

        iconPadding = MUtil.dp2px(context, 8);
        viewPadding = MUtil.dp2px(context, 20);
        axisPadding = MUtil.dp2px(context, 10);

        // 设置view的默认宽高
        defaultWidth = MUtil.dp2px(context, 340);
        // Stacks every vertical band from top to bottom: padding, icon and its gaps, the bars
        // (columnDeep above and below the midline), the leave-duration text, axis ticks and
        // labels, and the night line.
        defaultHeight = viewPadding * 2 + iconHeight + iconPadding * 2 + columnDeep * 2 + leaveTimeHeight + axisPadding * 2 + axisHeight + axisTextHeight + nightHeight;

        leaveBitmap = ImageUtils.getBitmapFromDrawable(context, R.drawable.ic_leave_bed);
        heartStopBitmap = ImageUtils.getBitmapFromDrawable(context, R.drawable.ic_heart_stop);
        moonBitmap = ImageUtils.getBitmapFromDrawable(context, R.drawable.ic_moon);

        deepColor = getResources().getColor(R.color.green3);
        lightColor = getResources().getColor(R.color.green2);
        remColor = getResources().getColor(R.color.green1);
        awakeColor = getResources().getColor(R.color.gray1);
        leaveColor = getResources().getColor(R.color.green3);
        heartStopColor = getResources().getColor(R.color.red1);
        midLineColor = getResources().getColor(R.color.gray3);
        layerColor = getResources().getColor(R.color.gray1);
        shadowColor = getResources().getColor(R.color.transparent_white_90);
        axisColor = getResources().getColor(R.color.gray3);
        nightColor = getResources().getColor(R.color.green2);

        axisTextSize = MUtil.sp2px(context, 12);
        innerTextSize = MUtil.sp2px(context, 12);

        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.FILL);

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 默认 paint 为黑色实线，strokeWidth = 0 时绘制出来线的宽度是一个像素
        linePaint.setStyle(Paint.Style.FILL);

        nightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        nightPaint.setStyle(Paint.Style.FILL);
        // The 2 dp stroke width is what gives the night line its thickness in drawLine.
        nightPaint.setStrokeWidth(MUtil.dp2px(context, 2));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Centered alignment makes each drawText x the middle of the text, not its left edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 当View被第一次测量大小，大小发生变化时调用，宽和高为 view 实际大小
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

        // Also catches a start or end string that getXColumnNumber could not parse, since that
        // leaves a coordinate at -1.
        if (sleepList == null || sleepList.isEmpty() || startCoordinate == -1 || endCoordinate == -1) {
            return;
        }

        // 重新计算每个象限的宽度
        itemWidth = (float) width / (float) columnNumber;

        drawAxis(canvas);
        drawNightLine(canvas);
        // 中位线y坐标
        int midLineY = viewPadding + iconHeight + iconPadding + columnDeep;
        // 开始画线
        for (StartEndStateBean ssb : sleepList) {
            // Statuses of 3 and below are sleep stages drawn as bars; every higher status goes to
            // the event drawer, which only draws 4 and 5.
            if (ssb.getStatus() <= 3) {
                drawColumn(ssb, canvas, midLineY);
            } else {
                drawLeaveOrHeartStop(ssb, canvas, midLineY);
            }
        }
    }

    /**
     * 绘制睡眠信息数据横坐标轴
     *
     * @param canvas canvas
     */
    private void drawAxis(Canvas canvas) {
        // 横坐标轴刻度的Y坐标
        int axisCoordinateY = height - viewPadding - nightHeight - axisPadding - axisHeight - axisTextHeight;
        // 间隔值 每 interval 个刻度画一个刻度值
        int interval;
        // Keeps labels from crowding: every hour up to 6 columns, every second hour up to 18,
        // otherwise every third; e.g. 8 columns are labelled at i = 2, 4 and 6.
        if (columnNumber <= 6) {
            interval = 1;
        } else if (columnNumber <= 18) {
            interval = 2;
        } else {
            interval = 3;
        }

        linePaint.setColor(axisColor);
        textPaint.setTextSize(axisTextSize);
        textPaint.setColor(axisColor);
        // A one-hour range has no inner ticks, so only the two edge ticks and the start and end
        // hours are drawn, the labels moved in by half axisTextWidth so the centered text stays
        // inside the view; their baseline uses axisPadding where the other branch uses axisHeight.
        if (columnNumber == 1) {
            // 数据在一个小时范围内
            canvas.drawLine(0, axisCoordinateY, 0, axisCoordinateY + axisHeight, linePaint);
            canvas.drawLine(width, axisCoordinateY, width, axisCoordinateY + axisHeight, linePaint);
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", startCoordinate % 24), axisTextWidth / 2,
                    MUtil.getBaseLine(textPaint, axisCoordinateY + axisPadding + axisTextHeight, axisTextHeight), textPaint);
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", endCoordinate % 24), width - axisTextWidth / 2,
                    MUtil.getBaseLine(textPaint, axisCoordinateY + axisPadding + axisTextHeight, axisTextHeight), textPaint);
        } else {
            // One tick per hour boundary, 0 to columnNumber inclusive; labels skip both ends so
            // centered text is not cut at the view edges.
            for (int i = 0; i <= columnNumber; i++) {
                // 偶数刻度绘制小刻度线
                int lineHeightViewPadding = i % 2 == 0 ? axisHeight / 2 : axisHeight;
                canvas.drawLine(itemWidth * i, axisCoordinateY, itemWidth * i, axisCoordinateY + lineHeightViewPadding,
                        linePaint);
                if (i != 0 && i != columnNumber) {
                    // 绘制非首尾刻度值
                    if (i % interval == 0) {
                        // Hours wrap through % 24, so a range starting at 22 labels i = 2 as
                        // 00:00.
                        canvas.drawText(String.format(Locale.getDefault(), "%02d:00", (startCoordinate + i) % 24),
                                i * itemWidth, MUtil.getBaseLine(textPaint,
                                axisCoordinateY + axisHeight + axisTextHeight, axisTextHeight), textPaint);
                    }
                }
            }
        }
    }

    /**
     * 绘制偏夜晚的时间区间
     *
     * @param canvas canvas
     */
    private void drawNightLine(Canvas canvas) {
        // 记录在18点之后或者 6点之前的起始点和之后的小时数
        int startNightTime = -1;
        // startNightTime holds the hour that opened the current night run, or -1 when none is
        // open, and endNightTime counts the boundaries after it, so a run spans endNightTime
        // columns.
        int endNightTime = 0;
        // 获取18点之后或者 6点之前的起始点和之后的小时数
        for (int i = 0; i <= columnNumber; i++) {
            // Night is any boundary hour from 18 through 6; e.g. start 20 with 12 columns opens a
            // run at 20, counts hours 21 to 6 as 10 more, and draws it when hour 7 arrives.
            int hour = (startCoordinate + i) % 24;
            if (hour >= 18 || hour <= 6) {
                if (startNightTime == -1) {
                    startNightTime = hour;
                } else {
                    endNightTime += 1;
                }
            } else if (startNightTime != -1) {
                // A run closes at the first day hour, so one range can draw several separate runs.
                drawNightRun(canvas, startNightTime, endNightTime);
                startNightTime = -1;
                endNightTime = 0;
            }
        }

        // A run still open at the last boundary had no day hour to close it and is drawn here.
        if (startNightTime == -1) {
            return;
        }
        drawNightRun(canvas, startNightTime, endNightTime);
    }

    /**
     * 绘制一段夜晚时间区间的直线和月亮
     */
    private void drawNightRun(Canvas canvas, int startNightTime, int endNightTime) {
        // An hour below startCoordinate lies after midnight, so 24 is added to keep it on the axis
        // scale; e.g. start 22 and hour 2 give an offset of 4 columns.
        startNightTime = startNightTime < startCoordinate ? startNightTime + 24 : startNightTime;

        // 绘制直线和月亮
        float startX = (startNightTime - startCoordinate) * itemWidth;
        // A run of a single night hour has endNightTime 0, giving a zero-length line with only the
        // moon visible.
        float endX = (startNightTime + endNightTime - startCoordinate) * itemWidth;
        // The line is centered in the nightHeight band just above the bottom padding.
        float startY = height - viewPadding - nightHeight / 2;
        nightPaint.setColor(nightColor);
        canvas.drawLine(startX, startY, endX, startY, nightPaint);
        canvas.drawBitmap(moonBitmap, startX + (endX - startX) / 2 - moonBitmap.getWidth() / 2
                , startY - moonBitmap.getHeight() / 2, null);
    }

    /**
     * 绘制睡眠层
     *
     * @param startEndStateBean bean
     * @param canvas            canvas
     * @param startY            睡眠区起始Y坐标
     */
    private void drawColumn(StartEndStateBean startEndStateBean, Canvas canvas, int startY) {
        int status = startEndStateBean.getStatus();
        int color = 0;
        // This local height shadows the view-height field inside this method.
        int height = 0;
        // 中位线坐标
        int midLineY = startY + midLineHeight + columnDeep;
        switch (status) {
            case 0:
                color = deepColor;
                height = columnDeep;
                break;
            case 1:
                color = lightColor;
                height = columnLight;
                break;
            case 2:
                color = remColor;
                height = columnRem;
                break;
            case 3:
                color = awakeColor;
                height = columnAwake;
                break;
            // A status below 0 leaves color and height at 0, so its rectangle has no height.
            default:
                break;
        }
        columnPaint.setColor(color);
        // Left and right edges come from the bean's start and end times.
        columnRectF.set(getXCoordinate(startEndStateBean.getStart()), midLineY - height * 2, getXCoordinate(startEndStateBean.getEnd()), midLineY);
        canvas.drawRoundRect(columnRectF, columnRoundCorner, columnRoundCorner, columnPaint);
    }

    /**
     * 绘制离床 和 心跳停止区域
     *
     * @param startEndStateBean bean
     * @param canvas            canvas
     * @param startY            区域起始Y坐标
     */
    private void drawLeaveOrHeartStop(StartEndStateBean startEndStateBean, Canvas canvas, int startY) {
        int status = startEndStateBean.getStatus();
        int startX = getXCoordinate(startEndStateBean.getStart());
        int endX = getXCoordinate(startEndStateBean.getEnd());
        switch (status) {
            case 4:
                // 绘制离床区域
                linePaint.setColor(leaveColor);
                // Marker lines span the same vertical range as a deep bar around startY.
                canvas.drawLine(startX, startY - columnDeep, startX, startY + midLineHeight + columnDeep, linePaint);
                canvas.drawLine(endX, startY - columnDeep, endX, startY + midLineHeight + columnDeep, linePaint);
                // The icon is centered over the interval, its center one icon gap plus half an
                // icon above the top of the lines, on a filled layerColor circle of the icon's
                // size.
                int x = startX + (endX - startX) / 2;
                int y = startY - columnDeep - iconPadding - iconHeight / 2;
                // 绘制图标透明圆圈
                otherPaint.setColor(layerColor);
                canvas.drawCircle(x, y, iconHeight / 2, otherPaint);
                // 绘制图标
                canvas.drawBitmap(leaveBitmap, x - leaveBitmap.getWidth() / 2, y - leaveBitmap.getHeight() / 2, null);
                // 绘制离床时长
                textPaint.setColor(leaveColor);
                textPaint.setTextSize(innerTextSize);
                // The duration sits below the lines after one icon gap, in a band leaveTimeHeight
                // tall.
                int textY = startY + midLineHeight + columnDeep + iconPadding + leaveTimeHeight;
                canvas.drawText(getLeaveDuration(startX, endX), x, MUtil.getBaseLine(textPaint, textY, leaveTimeHeight), textPaint);
                break;
            case 5:
                // 绘制心跳停止
                linePaint.setColor(heartStopColor);
                canvas.drawLine(startX, startY - columnDeep, startX, startY + midLineHeight + columnDeep, linePaint);
                // x and y reuse the variables declared in case 4, since all switch cases share one
                // scope.
                x = startX;
                y = startY - columnDeep - iconPadding - iconHeight / 2;
                // 绘制图标透明圆圈
                otherPaint.setColor(layerColor);
                canvas.drawCircle(x, y, iconHeight / 2, otherPaint);
                // 绘制图标
                canvas.drawBitmap(heartStopBitmap, x - heartStopBitmap.getWidth() / 2, y - heartStopBitmap.getHeight() / 2, null);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a time to x by its offset in seconds from the startCoordinate hour as a share of
     * columnNumber hours; e.g. width 1000, 8 columns and 9000 s give 1000 * 9000 / 28800 = 312,
     * integer division truncating.
     */
    private int getXCoordinate(String date) {
        int seconds = MUtil.getTimeDuration(startCoordinate, date, "HH:mm");
        return (width * seconds) / (columnNumber * 3600);
    }

    /**
     * Inverse of getXCoordinate, computed from pixels so pixel rounding carries into the result;
     * e.g. 125 px at width 1000 and 8 columns gives 125 * 28800 / 1000 / 60 = 60 min.
     */
    private String getLeaveDuration(int startX, int endX) {
        int duration = ((endX - startX) * (columnNumber * 3600)) / width / 60;
        return duration + "min";
    }

    /**
     * 复写此方法测量view的大小，使之支持 match_parent 和 wrap_content布局属性
     *
     * @param widthMeasureSpec  int类型，高位表示测量模式，低位表示宽度
     * @param heightMeasureSpec int类型，高位表示测量模式，低位表示高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dimension set by super is replaced right below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 调用此方法，获取 view 实际的宽和高
        setMeasuredDimension(getMeasuredLength(widthMeasureSpec, true), getMeasuredLength(heightMeasureSpec, false));
    }

    /**
     * 根据测量模式获取测量长度值
     *
     * @param measureSpec measureSpec
     * @param isWidth     isWidth
     * @return 返回测量的长度范围有效值
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private int getMeasuredLength(int measureSpec, boolean isWidth) {

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int result;
        // EXACTLY takes the given size and UNSPECIFIED the default without padding.
        if (mode == MeasureSpec.EXACTLY) {
            // exactly, 精确模式，固定使用设置的宽高
            result = size;
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            // unspecified, 未限定模式，没有上限值
            result = isWidth ? defaultWidth : defaultHeight;
        } else {
            // at most，最大模式，不超过父view给出的大小
            result = isWidth ? defaultWidth + padding : defaultHeight + padding;
            // AT_MOST takes the default plus padding, capped at the parent's size; e.g. a 340 dp
            // default offered 300 px measures 300 px.
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    /**
     * 解析数据，退化坐标系
     */
    private void getXColumnNumber() {
        // A null or empty list leaves the range unchanged; setChartData only calls this for a
        // non-empty one.
        if (sleepList == null || sleepList.isEmpty()) {
            return;
        }
        // The range comes only from the first bean's start and the last bean's end, so the list is
        // read as time-ordered.
        String start = sleepList.get(0).getStart();
        // An empty or colon-free start sets startCoordinate to -1 and returns before endCoordinate
        // is touched, which onDraw treats as nothing to draw.
        if (TextUtils.isEmpty(start) || !start.contains(":")) {
            startCoordinate = -1;
            return;
        }
        // The start is floored to its hour, taken from the first element of getHourAndMinute.
        startCoordinate = MUtil.getHourAndMinute(start, "HH:mm")[0];
        String end = sleepList.get(sleepList.size() - 1).getEnd();
        if (TextUtils.isEmpty(end) || !end.contains(":")) {
            endCoordinate = -1;
            return;
        }
        int[] h_m = MUtil.getHourAndMinute(end, "HH:mm");
        // 坐标轴数据显示整个小时
        endCoordinate = h_m[0] + (h_m[1] != 0 ? 1 : 0);
        // startCoordinate 可能为 00:01，endCoordinate = 23:59，为了不让结果是0，都换成整点来计算
        if (startCoordinate == endCoordinate) {
            // Equal hours mean a full day of data, e.g. 23:10 to 22:30 gives 23 and 23, so 24
            // columns are used instead of 0.
            columnNumber = 24;
        } else {
            columnNumber = endCoordinate - startCoordinate;
            // A range past midnight gives a negative difference; e.g. 22:30 to 06:15 gives 22 and
            // 7, so 7 - 22 + 24 = 9 columns. An end of 23:30 gives endCoordinate 24, which the
            // axis labels' % 24 shows as 00.
            columnNumber = endCoordinate < startCoordinate ? 24 + columnNumber : columnNumber;
        }
    }

    /**
     * 设置数据集合，并开始绘制View
     *
     * @param list list
     */
    public void setChartData(List<StartEndStateBean> list) {
        if (sleepList == null) {
            sleepList = new ArrayList<>();
        }
        // The caller's list is copied, so later changes to it are not drawn until the next call; a
        // null or empty list leaves the chart empty and onDraw returns early.
        sleepList.clear();
        if (list != null && !list.isEmpty()) {
            sleepList.addAll(list);
            getXColumnNumber();
        }
        // invalidate schedules onDraw, which reads the range computed just above.
        invalidate();
    }


}
