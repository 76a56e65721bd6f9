/*
 * Draws a week of sleep data as seven horizontal rows, each a stacked bar of deep, light, REM and
 * awake minutes laid along an hour axis from 0 to 18. setChartData copies the list into the view,
 * puts each item's day into the left row labels and requests a redraw. onDraw works out one hour's
 * width and one row's height from the size recorded in onSizeChanged, then paints the hour axis,
 * the row labels and markers, and finally the bars. The paints and one RectF are shared across
 * these steps, so each step sets the colour and alignment it needs.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.model.SleepCycleChartBean;
import com.obvera.mh.model.SleepDurationBean;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.List;

public class WeekSleepCycleChartView extends View {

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
    private float xItemWidth;
    //Y轴左侧文字
    private String[] yAxisLeft;
    //Y轴右侧文字
    private String[] yAxisRight;
    private int workDayColor;
    private int weekendColor;
    //绘制图表的高度
    private int drawHeight;
    //柱形图高度
    private int columnHeight;
    //列表控件默认宽、高
    private int defaultHeight, defaultWidth;
    //Y轴上两个数据坐标之间的高度
    private float yItemHeight;

    private Paint coordinatePaint;
    private TextPaint textPaint;
    private Paint columnPaint;

    /**
     * Segment colours; the segments are stacked from the left as deep, light, REM, then awake.
     */
    private int awakeColor;
    private int remColor;
    private int lightColor;
    private int deepColor;

    private RectF rectF = new RectF();

    private List<SleepCycleChartBean> beanList;
    /**
     * Horizontal gap between each label band and the plot, also used in defaultHeight as the gap
     * between the last row and the tick marks.
     */
    private int axisPadding;

    public WeekSleepCycleChartView(Context context) {
        this(context, null);
    }

    public WeekSleepCycleChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekSleepCycleChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        columnHeight = MUtil.dp2px(context, 20);
        yAxisWidth = MUtil.dp2px(context, 30);
        yAxisTextHeight = MUtil.dp2px(context, 20);
        xAxisTextHeight = MUtil.dp2px(context, 30);
        xAxisHeight = MUtil.dp2px(context, 3);
        axisPadding = MUtil.dp2px(context, 10);
        drawHeight = MUtil.dp2px(context, 170);
        defaultWidth = MUtil.dp2px(context, 340);
        // Rows, padding, tick marks and the bottom label band are stacked; there is no top band,
        // since rows start at y = 0.
        defaultHeight = drawHeight + axisPadding + xAxisHeight + xAxisTextHeight;

        workDayColor = getResources().getColor(R.color.gray2);
        weekendColor = getResources().getColor(R.color.green2);
        deepColor = getResources().getColor(R.color.green3);
        lightColor = getResources().getColor(R.color.green2);
        remColor = getResources().getColor(R.color.green1);
        awakeColor = getResources().getColor(R.color.gray1);

        yAxisTextSize = MUtil.sp2px(context, 12);
        xAxisTextSize = MUtil.sp2px(context, 10);

        // Initial left labels, replaced position by position by each item's day when data is set.
        yAxisLeft = new String[]{"20", "21", "22", "23", "24", "25", "26"};
        yAxisRight = getResources().getStringArray(R.array.week_array);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        coordinatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setColor(workDayColor);

        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.FILL);
        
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

        // Nothing is drawn, not even the axes, while the list is empty.
        if (beanList == null || beanList.isEmpty()) {
            return;
        }

        // One xItemWidth is one hour: the plot between the two 30 dp label bands and their padding
        // is split into 18. At 3× with width 1020 that is (1020 − 180 − 60) / 18 ≈ 43.3 px. Row
        // height comes from drawHeight rather than the view height, e.g. 510 / 7 ≈ 72.9 px.
        xItemWidth = (width - yAxisWidth * 2 - axisPadding * 2) / 18f;
        yItemHeight = ((float) drawHeight) / yAxisLeft.length;
        drawXAxis(canvas);
        drawYAxis(canvas);
        drawColumn(canvas);
    }
    
    private void drawXAxis(Canvas canvas){
        textPaint.setTextSize(xAxisTextSize);
        // Alignment is reset here because drawYAxis leaves the shared paint left-aligned.
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Only even hours get a tick and label, giving ten ticks from 0hr to 18hr. i = 18 lands at
        // width − yAxisWidth − axisPadding, the plot's right edge.
        for (int i = 0; i <= 18; i++) {
            
            if (i % 2 == 0) {

                float xItemPosition = yAxisWidth + axisPadding +
                        (xItemWidth * i);

                canvas.drawLine(xItemPosition, height - xAxisTextHeight - xAxisHeight,
                        xItemPosition, height - xAxisTextHeight, coordinatePaint);
                
                textPaint.setColor(workDayColor);
                canvas.drawText(i + "hr", xItemPosition, MUtil.getBaseLine(textPaint, height, xAxisTextHeight), textPaint);
            }

        }
    }
    
    private void drawYAxis(Canvas canvas){
        textPaint.setTextSize(yAxisTextSize);
        // Row i is centred at yItemHeight × i + yItemHeight / 2, the same centre drawColumn uses
        // for that row's bar.
        for (int i = 0; i < yAxisLeft.length; i++) {

            float yItemMidPosition = yItemHeight * i + yItemHeight / 2f;

            // Rows 5 and 6, the last two, use the weekend colour.
            textPaint.setColor(i == 5 || i == 6 ? weekendColor : workDayColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Alignment switches per label: centred in the left band here, then left-aligned from
            // the right band's inner edge. Adding half the band height to the row centre gives the
            // helper the lower edge of a band centred on the row.
            canvas.drawText(yAxisLeft[i], yAxisWidth / 2,
                    MUtil.getBaseLine(textPaint, yAxisTextHeight / 2 + yItemMidPosition, yAxisTextHeight), textPaint);

            // A 5 px dot, not scaled by density, marks each row on the boundary between the left
            // label band and the padding.
            canvas.drawCircle(yAxisWidth, yItemMidPosition, 5, coordinatePaint);

            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(yAxisRight[i], width - yAxisWidth,
                    MUtil.getBaseLine(textPaint, yAxisTextHeight / 2 + yItemMidPosition, yAxisTextHeight), textPaint);
        }
    }

    private void drawColumn(Canvas canvas){
        // 1080 minutes is the 18-hour axis, so drawWidth / 1080 pixels stand for one minute and 60
        // minutes span exactly one xItemWidth.
        int totalMinute = 1080;
        // This is the same width that onDraw divides into 18 hours.
        int drawWidth = width - yAxisWidth * 2 - axisPadding * 2;

        // Item i always fills row i, so a skipped item leaves its row empty.
        for (int i = 0; i < beanList.size(); i++) {

            SleepCycleChartBean bean = beanList.get(i);
            if (bean == null || bean.getLine() == null || bean.getLine().isNull()){
                continue;
            }
            // Each segment starts where the previous one ended, so the bar's length is the sum of
            // the four scaled durations. Example at 3× with drawWidth 780: 120 deep minutes give
            // 120 × 780 / 1080 ≈ 86.7 px, ending near x = 120 + 86.7.
            SleepDurationBean sdb = bean.getLine();

            //绘制deep图形
            float deepRight = yAxisWidth + axisPadding +
                    (sdb.getDeep_duration_minute() * drawWidth / totalMinute);
            // The rectangle runs from the plot's left edge to deepRight, centred on row i with
            // height columnHeight.
            rectF.set(yAxisWidth + axisPadding, yItemHeight * i + yItemHeight / 2f - columnHeight / 2,
                    deepRight,
                    yItemHeight * i + yItemHeight / 2f + columnHeight / 2);
            columnPaint.setColor(deepColor);
            canvas.drawRect(rectF, columnPaint);

            //绘制light图形
            float lightRight = deepRight +
                    (sdb.getLight_duration_minute() * drawWidth / totalMinute);
            // A zero duration yields a zero-width rectangle, and the next segment starts at the
            // same x.
            rectF.set(deepRight, yItemHeight * i + yItemHeight / 2f - columnHeight / 2,
                    lightRight,
                    yItemHeight * i + yItemHeight / 2f + columnHeight / 2);
            columnPaint.setColor(lightColor);
            canvas.drawRect(rectF, columnPaint);

            //绘制REM图形
            float remRight = lightRight +
                    (sdb.getRem_duration_minute() * drawWidth / totalMinute);
            rectF.set(lightRight, yItemHeight * i + yItemHeight / 2f - columnHeight / 2,
                    remRight,
                    yItemHeight * i + yItemHeight / 2f + columnHeight / 2);
            columnPaint.setColor(remColor);
            canvas.drawRect(rectF, columnPaint);

            //绘制Awake图形
            float awakeRight = remRight +
                    (sdb.getAwake_duration_minute() * drawWidth / totalMinute);
            rectF.set(remRight, yItemHeight * i + yItemHeight / 2f - columnHeight / 2,
                    awakeRight,
                    yItemHeight * i + yItemHeight / 2f + columnHeight / 2);
            columnPaint.setColor(awakeColor);
            canvas.drawRect(rectF, columnPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredLength(widthMeasureSpec, true),
                getMeasuredLength(heightMeasureSpec, false));
    }
    
    /**
     * EXACTLY uses the parent's size and UNSPECIFIED uses the default without padding. Otherwise
     * the result is the default plus padding, capped at the parent's limit for AT_MOST.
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
    //外部设置数据源控制图表显示
    public void setChartData(List<SleepCycleChartBean> data){
        // Clears and refills the view's own list; a null or empty argument leaves it empty, so
        // onDraw draws nothing.
        if (beanList == null) {
            beanList = new ArrayList<>();
        }
        beanList.clear();
        if (data != null && !data.isEmpty()){
            beanList.addAll(data);
            for (int i =0;i < beanList.size();i ++){
                // Item i's day replaces left label i; rows past the end of the data keep their
                // earlier labels.
                yAxisLeft[i] = beanList.get(i).getDay();
            }
        }
        invalidate();
    }

}
