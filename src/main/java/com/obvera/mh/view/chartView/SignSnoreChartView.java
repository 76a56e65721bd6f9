/*
 * Draws a sleep snore chart: an hourly time axis along the bottom, a red circle for each positive
 * snore value at its time, and a vertical line topped by an icon for each intervention.
 * setChartData copies the three lists and, from the first stage start and last stage end, derives
 * the start hour, end hour and number of hour columns (getXColumnNumber), then invalidates. onDraw
 * gives up unless that data and axis are valid, derives the pixel geometry from the current size,
 * and then draws the axis, circles and intervention lines in that order. getXCoordinate is the
 * shared mapping from an "HH:mm" time to an x offset, based on the start hour and column count.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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
import com.obvera.mh.model.DaySnoreCycleResult;
import com.obvera.mh.model.StartEndStateBean;
import com.obvera.mh.model.TimeValueBean;
import com.obvera.mh.util.ImageUtils;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SignSnoreChartView extends View {

    private static final float SMOOTHNESS = 0.35f;

    private int height;
    private int width;
    /**
     * Start and end hours of the axis; -1 marks an axis not yet derived from valid times, and
     * onDraw draws nothing while either is -1.
     */
    private int startCoordinate = -1, endCoordinate = -1;
    /**
     * 自定义属性
     */
    private int yStartCoordinate;
    private int yInterval;
    private int yCoordinateNum;
    private int coverBottom;
    private int coverTop;
    private boolean isCover = true;
    private int xAxisHeight;
    private int xAxisTextHeight;
    private int xAxisTextWidth;
    private int yAxisTextHeight;
    private int yAxisWidth;
    private int defaultWidth;
    private int defaultHeight;
    private int columnNumber;   //x轴的列数
    private float xItemWidth;   //x轴的单位长度
    private float yItemHeight;   //y轴的单位长度
    private int columnRadius;
    private int drawHeight;
    private int snoreInterruptIconMargin;
    /**
     * Icon drawn above each intervention line; its height is also counted in defaultHeight, so it
     * must be loaded before that sum.
     */
    private Bitmap snoreInterruptBitmap;
    /**
     * Bounds applied to a snore value before the 10/11 power in drawSnoreCircle; the maximum is
     * tied to drawHeight.
     */
    private int maxSnoreCircleRadius;
    private int minSnoreCircleRadius;
    /**
     * Pixel y of the axis baseline and of the circle row, recomputed on every onDraw from the
     * current view height.
     */
    private int bottomY;
    private int centerY;
    private int yMaxCoordinate;

    /**
     * 画笔相关
     */
    private Paint linePaint;   //曲线画笔
    private TextPaint textPaint;    //写文字的画笔
    private Paint columnPaint;   //柱状图的画笔
    private Paint coordinatePaint;  //坐标刻度线画笔
    private Paint coverPaint;   //覆盖阴影的画笔
    private Paint snoreCirclePaint; //打鼾占比的画笔
    private Paint interruptPaint;//打鼾干预的画笔
    private List<PointF> pointList;  //坐标点集合
    private int paddingTop;
    private List<StartEndStateBean> sleepList;  //每一阶段数据
    private List<TimeValueBean> beanList;   //打鼾时间占比
    private List<DaySnoreCycleResult.Intervention> interventionList;//打鼾干预次数

    /**
     * 颜色相关
     */
    private int deepColor;
    private int lightColor;
    private int remColor;
    private int awakeColor;
    private int commonColor;
    private int coverColor;
    private int coverLineColor;
    private int curveColor;
    private int curveWidth;
    private int coverWidth;
    private int circleColor;

    private Path path;

    //是否将时间轴固定为18:00 ~ 次日18:00的24小时
    private boolean is24HourXAxis = false;
    //温度曲线图是否需要联动体温单位
    private boolean isLinkTempUnit = false;
    private int[] CIRCLE_CX = new int[]{100, 150, 200, 300, 380, 430};
    private int[] CIRCLE_RADIUS = new int[]{30, 40, 30, 60, 40, 31};
    private int[] CIRCLE_RADIUS2 = new int[]{30, 35, 60, 32, 40, 33};
    private int[] INTERRUPT_X = new int[]{130, 244, 334, 436, 560, 632};

    public SignSnoreChartView(Context context) {
        this(context, null);
    }

    public SignSnoreChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before initView because initView checks isCover to decide whether to
     * create coverPaint.
     */
    public SignSnoreChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取自定义参数
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartModuleAttribute, defStyleAttr, 0);
        yStartCoordinate = typedArray.getInt(R.styleable.ChartModuleAttribute_yStartCoordinate, 0);
        yInterval = typedArray.getInt(R.styleable.ChartModuleAttribute_yInterval, 10);
        yCoordinateNum = typedArray.getInt(R.styleable.ChartModuleAttribute_yCoordinateNum, 10);
        // The coverBottom and coverTop defaults depend on yStartCoordinate and yInterval, so those
        // two must be read first.
        coverBottom = typedArray.getInt(R.styleable.ChartModuleAttribute_coverBottom, yStartCoordinate);
        coverTop = typedArray.getInt(R.styleable.ChartModuleAttribute_coverTop, yStartCoordinate + yInterval);
        isCover = typedArray.getBoolean(R.styleable.ChartModuleAttribute_isCover, true);
        is24HourXAxis = typedArray.getBoolean(R.styleable.ChartModuleAttribute_is24HourXAxis, false);
        isLinkTempUnit = typedArray.getBoolean(R.styleable.ChartModuleAttribute_isLinkTempUnit, false);

        // Recycled only after every attribute has been read; reading from the TypedArray after
        // this is not allowed.
        typedArray.recycle();
        //初始化操作
        initView(context);
    }


    /**
     * Converts fixed dp sizes to pixels, loads the icon and builds the paints; this runs once, so
     * later attribute changes do not reach these values.
     */
    private void initView(Context context) {
        xAxisTextWidth = MUtil.dp2px(context, 40);
        xAxisTextHeight = MUtil.dp2px(context, 40);
        xAxisHeight = MUtil.dp2px(context, 3);
        yAxisTextHeight = MUtil.dp2px(context, 25);
        yAxisWidth = MUtil.dp2px(context, 40);
        curveWidth = MUtil.dp2px(context, 2);
        coverWidth = 2;
        paddingTop = MUtil.dp2px(context, 20);
        columnRadius = MUtil.dp2px(context, 2);
        drawHeight = MUtil.dp2px(getContext(), 180);
        snoreInterruptIconMargin = MUtil.dp2px(getContext(), 10);
        minSnoreCircleRadius = MUtil.dp2px(getContext(), 5);
        // The largest circle input is 80% of the plot height, e.g. a drawHeight of 540 px gives
        // 432.
        maxSnoreCircleRadius = (int) (drawHeight * 0.8);
        snoreInterruptBitmap = ImageUtils.getBitmapFromDrawable(context, R.drawable.ic_snore_interrupt);

        defaultWidth = MUtil.dp2px(context, 340);
        // This paddingTop is the field set above, not the View's own padding; View padding is only
        // added later, in getMeasuredLength under AT_MOST.
        defaultHeight = paddingTop + drawHeight + xAxisHeight + xAxisTextHeight + snoreInterruptBitmap.getHeight();

        /**
         * 柱状图路径
         */
        path = new Path();

        /**
         * 初始化颜色
         */
        deepColor = getResources().getColor(R.color.gray4) & 0x4CFFFFFF;   //深睡眠
        // ANDing with 0x4CFFFFFF keeps the RGB bits and limits the alpha byte, so an opaque
        // resource color ends up with alpha 0x4C and draws translucent.
        lightColor = getResources().getColor(R.color.gray3) & 0x4CFFFFFF;  //浅睡眠
        remColor = getResources().getColor(R.color.gray2) & 0x4CFFFFFF;    //REM
        awakeColor = getResources().getColor(R.color.gray1) & 0x4CFFFFFF; //清醒

        commonColor = getResources().getColor(R.color.gray2);   //常规颜色
        coverColor = getResources().getColor(R.color.green2) & 0x4CFFFFFF;   //蒙版阴影的颜色(绿色阴影)
        circleColor = getResources().getColor(R.color.red2);
        coverLineColor = getResources().getColor(R.color.colorWhite) & 0x19FFFFFF;//蒙版线的颜色
        curveColor = getResources().getColor(R.color.green2);


        /**
         *初始化画笔
         */
        //写文字的画笔
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Centered alignment makes each drawText x the label's midpoint, so hour labels sit
        // centered on their tick lines.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(MUtil.sp2px(context, 12));
        textPaint.setColor(commonColor);
        //坐标刻度线画笔
        coordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setStrokeWidth(3);
        coordinatePaint.setColor(commonColor);
        //柱状图画笔
        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.FILL);
        //曲线画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);

        //如果有背景阴影或者阴影柱状图，则初始化对应的画笔
        if (isCover) {
            //初始化覆盖阴影的画笔
            coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            coverPaint.setStyle(Paint.Style.FILL);
            coverPaint.setColor(coverColor);
        }

        snoreCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        snoreCirclePaint.setStyle(Paint.Style.FILL);
        snoreCirclePaint.setColor(circleColor);

        // Color and stroke width used for the vertical intervention lines in drawInterruptLine.
        interruptPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        interruptPaint.setStyle(Paint.Style.FILL);
        interruptPaint.setColor(curveColor);
        interruptPaint.setStrokeWidth(3);
    }

    /**
     * Caches the size used by onDraw and getXCoordinate; until the first layout both are 0.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //如果是不是实时的时间轴且睡眠片段为空时候，直接不绘制
        if (sleepList == null || (!is24HourXAxis && sleepList.isEmpty())) return;
        if (beanList == null || beanList.isEmpty()) return;

        //起止坐标无效时，不绘制
        if (startCoordinate == -1 || endCoordinate == -1) return;
        //初始化X轴
        xItemWidth = (float) (width - yAxisWidth) / columnNumber;
        //初始化Y轴
        yItemHeight = (float) (drawHeight) / yCoordinateNum;
        //Y轴最大坐标
        yMaxCoordinate = yStartCoordinate + yCoordinateNum * yInterval;
        //Y轴原点坐标
        bottomY = (height - xAxisTextHeight - xAxisHeight);

        //圆心Y坐标
        centerY = bottomY - drawHeight / 2;

        //绘制X轴
        drawXAxis(canvas);

        drawSnoreCircle(canvas);

        //绘制打鼾干预线
        drawInterruptLine(canvas);
    }


    /**
     * 绘制X轴
     */
    private void drawXAxis(Canvas canvas) {
        // Fixed mode draws 25 ticks for 24 columns and labels every third inner tick with (i + 18)
        // % 24, giving 21:00, 00:00, through 15:00.
        if (is24HourXAxis) {
            //循环绘制刻度的竖线
            for (int i = 0; i < 25; i++) {
                canvas.drawLine(xItemWidth * i, bottomY, xItemWidth * i, bottomY + xAxisHeight, coordinatePaint);
                if (i != 0 && i != 24 && i % 3 == 0) {
                    //当为24小时时间轴时，时间文本从18:00开始，每3小时一个
                    canvas.drawText(String.format(Locale.getDefault(), "%02d:00", (i + 18) % 24
                            ),xItemWidth * i, MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
                }
            }
        } else {
            int  perX;
            // Label density falls as the span grows: every hour up to 6 columns, every 2 hours up
            // to 18, otherwise every 3.
            if (columnNumber <= 6) {
                perX = 1;
            } else if (columnNumber <= 18) {
                perX = 2;
            }else {
                perX = 3;
            }
            //如果为1小时时，特殊处理：只绘制首尾刻度和时间
            if (columnNumber == 1) {
                // A one-hour span draws only its two edge ticks. Both hour labels are inset by
                // half the label width so they stay inside the plot.
                canvas.drawLine(0, bottomY, 0, bottomY + xAxisHeight, coordinatePaint);
                canvas.drawLine(width - yAxisWidth, bottomY, width - yAxisWidth, bottomY + xAxisHeight, coordinatePaint);
                canvas.drawText(String.format(Locale.getDefault(), "%02d:00", startCoordinate % 24
                ), xAxisTextWidth / 2, MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
                canvas.drawText(String.format(Locale.getDefault(), "%02d:00", endCoordinate % 24
                ), width - yAxisWidth - xAxisTextWidth / 2, MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
            } else {
                //循环绘制刻度的竖线
                for (int i = 0; i <= columnNumber; i++) {
                    canvas.drawLine(xItemWidth * i, bottomY, xItemWidth * i, bottomY + xAxisHeight, coordinatePaint);
                    // The first and last ticks never get a label. For example, with a start hour
                    // of 22 and 9 columns, perX is 2, so labels appear at i = 2, 4, 6 and 8:
                    // 00:00, 02:00, 04:00 and 06:00.
                    if (i != 0 && i != columnNumber && i % perX == 0) {
                        canvas.drawText(String.format(Locale.getDefault(), "%02d:00", (startCoordinate + i) % 24
                        ),xItemWidth * i, MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
                    }
                }
            }
        }
    }
    /**
     * 绘制飘带背景
     */
    private void drawBgColumn(Canvas canvas) {
        //如果睡眠片段为空，直接返回
        if (sleepList.isEmpty()) return;
        //初始化集合
        int color = 0;
        int columnHeight = 0;

        for (int i = 0; i < sleepList.size(); i++) {
            //每个阶段的柱状图对象
            StartEndStateBean ssb = sleepList.get(i);
            if (ssb.getStatus() == 4 || ssb.getStatus() == 5) continue;
            //通过阶段值，拿到画笔的颜色和对应区域高度
            switch (ssb.getStatus()) {
                case 0:
                    color = deepColor; //深睡
                    columnHeight = drawHeight;
                    break;
                case 1:
                    color = lightColor;    //浅睡
                    columnHeight = drawHeight * 3 / 4;
                    break;
                case 2:
                    color = remColor; //REM
                    columnHeight = drawHeight * 5 / 12;
                    break;
                case 3:
                    color = awakeColor;    //清醒
                    columnHeight = drawHeight / 8;
                    break;
                default:
                    break;
            }
            //拿到起始坐标
            int start = getXCoordinate(ssb.getStart());
            int end = getXCoordinate(ssb.getEnd());
            path.reset();
            if (end - start <= columnRadius * 2) {
                path.moveTo(start, bottomY);
                path.lineTo(start, bottomY - columnHeight);
                path.lineTo(end, bottomY - columnHeight);
                path.lineTo(end, bottomY);
            } else {
                path.moveTo(start, bottomY);
                path.lineTo(start, bottomY - columnHeight + columnRadius);
                path.quadTo(start, bottomY - columnHeight, start + columnRadius, bottomY - columnHeight);
                path.lineTo(end - columnRadius, bottomY - columnHeight);
                path.quadTo(end , bottomY - columnHeight, end, bottomY - columnHeight + columnRadius);
                path.lineTo(end, bottomY);
            }
            //绘制柱状图
            columnPaint.setColor(color);
            canvas.drawPath(path, columnPaint);
        }
    }

    /**
     * Each circle's radius grows with the bean's value. Values of 0 or less are skipped.
     */
    private void drawSnoreCircle(Canvas canvas) {
        for (int i = 0; i < beanList.size(); i++) {
            TimeValueBean timeValueBean = beanList.get(i);
            int radiusInit = timeValueBean.getValue();
            if (radiusInit <= 0) continue;
            // Adds the minimum radius, caps the sum at the maximum, then raises it to the power
            // 10/11 and truncates. For example, a value of 20 with a minimum of 15 px gives 35,
            // and 35^(10/11) ≈ 25.3, so the radius is 25 px.
            radiusInit = radiusInit + minSnoreCircleRadius;
            radiusInit = radiusInit > maxSnoreCircleRadius ? maxSnoreCircleRadius : radiusInit;
            int radius = (int) Math.pow(radiusInit, 10d / 11);
            float cx = getXCoordinate(timeValueBean.getTime());
            canvas.drawCircle(cx, centerY, radius, snoreCirclePaint);
        }
    }

    /**
     * 绘制打鼾干预线
     */
    private void drawInterruptLine(Canvas canvas) {

        for (int i = 0; i < interventionList.size(); i++) {
            DaySnoreCycleResult.Intervention intervention = interventionList.get(i);
            float x = getXCoordinate(intervention.time);
            // The icon's top edge, placed so the icon sits just above the line's upper end, one
            // margin above the plot top.
            float y = bottomY - drawHeight - snoreInterruptIconMargin - snoreInterruptBitmap.getHeight();
            canvas.drawLine(x, bottomY, x, bottomY - drawHeight - snoreInterruptIconMargin, interruptPaint);
            // Shifted left by half its width (and one more pixel) so the icon is centered on the
            // line.
            canvas.drawBitmap(snoreInterruptBitmap, x - snoreInterruptBitmap.getWidth() / 2 - 1, y, null);
        }
    }

    //获取X轴坐标
    private int getXCoordinate(String time) {
        // Scales the time's offset from the start hour to pixels, using columnNumber * 3600 as the
        // full axis duration. For example, 800 px of plot, 8 columns and 7200 give 800 * 7200 /
        // 28800 = 200 px. Integer division truncates the result to whole pixels.
        int timeDuration = MUtil.getTimeDuration(startCoordinate, time, "HH:mm");
        return (width - yAxisWidth) * timeDuration / (columnNumber * 3600);
    }


    /***
     * 获取时间轴的段数和起始时间点
     */
    private void getXColumnNumber() {
        // Fixed mode ignores the stage times: the axis always spans 24 columns from 18:00 to
        // 18:00.
        if(is24HourXAxis) {
            columnNumber = 24;
            startCoordinate = 18;
            endCoordinate = 18;
            return;
        }
        //如果睡眠集合为null或者为空的时候，直接返回结果
        if (null == sleepList || sleepList.isEmpty()) return;

        //拿到起始时间
        String startTimeString = sleepList.get(0).getStart();
        //判断开始时间格式是否正确
        if (!TextUtils.isEmpty(startTimeString) && startTimeString.contains(":")) {
            int[] hourAndMin = MUtil.getHourAndMinute(startTimeString, "HH:mm");
            // Only the hour of the first stage's start is kept, so the axis begins on a whole hour
            // at or before the first stage.
            startCoordinate = hourAndMin[0];
        } else {
            startCoordinate = -1;
            return;
        }

        //拿到结束时间
        String endTimeString = sleepList.get(sleepList.size() - 1).getEnd();
        //判断结束时间格式是否正确
        if (!TextUtils.isEmpty(endTimeString) && endTimeString.contains(":")) {
            int[] hourAndMin = MUtil.getHourAndMinute(endTimeString, "HH:mm");
            // The end is rounded up to a whole hour. For example, "06:15" gives 7 and "06:00"
            // gives 6. With a start of 22 and an end of 7, 7 - 22 = -15, and adding 24 across
            // midnight gives 9 columns.
            endCoordinate = hourAndMin[0] + ((hourAndMin[1] == 0) ? 0 : 1);
        } else {
            endCoordinate = -1;
            return;
        }

        //如果开始时间和结束时间相等时，按24小时计算
        if (startCoordinate == endCoordinate) {
            // Equal start and end hours are treated as a full day rather than zero columns, which
            // also keeps the divisions by columnNumber in onDraw and getXCoordinate away from
            // zero.
            columnNumber = 24;
        } else {
            //计算结束时间减开始时间的距离
            columnNumber = endCoordinate - startCoordinate;
            //跨天了，正常情况下，前一个时间会比后一个大，比如15点到08点，这时候结束时间就需要+24
            columnNumber = (endCoordinate >= startCoordinate) ? columnNumber : columnNumber + 24;
        }
    }


    /**
     * 重写onMeasure
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions are replaced with values from getMeasuredLength, so the measurement done
        // by super has no effect on the final size.
        setMeasuredDimension(getMeasuredLength(widthMeasureSpec, true), getMeasuredLength(heightMeasureSpec, false));
    }

    /**
     * 根据测量模式计算最终长度的工具方法
     *
     * @param length  通过调用measure方法传递过来的
     * @param isWidth 是否为宽度
     * @return 最终绘制的长度
     */
    private int getMeasuredLength(int length, boolean isWidth) {
        //通过传递过来的测量值，拿到具体模式和尺寸
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);
        //可描述的长宽默认为左右边距和或者上下边距和
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        //设置父布局宽高变量
        int size;
        // EXACTLY uses the given size, and UNSPECIFIED uses the default alone. AT_MOST uses
        // padding plus the default, capped at the spec size; e.g. a default of 400, padding of 20
        // and a limit of 300 give 300.
        if (specMode == MeasureSpec.EXACTLY) {  //精确值
            size = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            //未指定时，直接使用默认长度
            size = isWidth ? defaultWidth : defaultHeight;
        } else {    // MeasureSpec.AT_MOST
            //获取默认长度
            int defaultSize = isWidth ? defaultWidth : defaultHeight;
            //最终长度默认左右或者上下边距和+默认长度
            size = padding + defaultSize;
            //如果是最大值，则去取最小值
            if (specMode == MeasureSpec.AT_MOST) {
                size = Math.min(size, specSize);
            }
        }
        return size;
    }

    /**
     * 设置图表数据
     *
     * @param columnData 每一个阶段数据
     * @param circleData 打鼾占比
     * @param interventions 打鼾干预
     */
    public void setChartData(List<StartEndStateBean> columnData, List<TimeValueBean> circleData ,List<DaySnoreCycleResult.Intervention> interventions) {
        //为null则new一个新的
        if (sleepList == null) sleepList = new ArrayList<>();
        // The lists are reused and cleared on every call. Their contents are copied in, so later
        // changes to the caller's lists do not change what is drawn until the next call.
        sleepList.clear();
        if (beanList == null) beanList = new ArrayList<>();
        beanList.clear();
        if (interventionList == null) interventionList = new ArrayList<>();
        interventionList.clear();

        if (interventions != null) {
            interventionList.addAll(interventions);
        }
        //赋值
        if (circleData != null && !circleData.isEmpty()) {
            beanList.addAll(circleData);
        }

        //阶段数据不为null时，更新时间轴
        if (columnData != null) {
            if (!columnData.isEmpty()) sleepList.addAll(columnData);
            // The axis is recomputed only when stage data is passed, even if it is empty. A null
            // columnData leaves the previous start hour, end hour and column count, but the
            // cleared stage list still stops free-mode drawing.
            getXColumnNumber();
        }
        //更新数据
        invalidate();
    }

}
