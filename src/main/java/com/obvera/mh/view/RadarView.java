/*
 * Five-spoke radar chart drawn from scratch on every frame. It draws six concentric rounded
 * pentagon outlines as a grid, one caption beside each outer vertex, and, unless every value is
 * zero, a thicker outline whose vertices sit on the same spokes at distances scaled by values[0]
 * to values[4]. Ring spacing comes from the view height, so the chart plus one text row above and
 * below fills it exactly; the width only sets the horizontal centre. pointList is shared scratch:
 * each step fills it and drawLine turns it into a path. drawRadarText therefore reads the outer
 * ring left by the grid loop and must run before drawValueLine overwrites it.
 */
package com.obvera.mh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.List;

public class RadarView extends View {
    /**
     * Scratch vertices: index 0 is the midpoint of the top-to-upper-right edge, then upper right,
     * lower right, lower left, upper left and top.
     */
    private List<PointF> pointList = new ArrayList<>();
    private Path path = new Path();

    private Paint linePaint;
    private TextPaint textPaint;
    /**
     * One fraction of the outer ring radius per spoke in the order top, upper right, lower right,
     * lower left, upper left; 1 puts a vertex on the outer ring.
     */
    private float[] values;
    /**
     * Captions in the same spoke order as values: top, upper right, lower right, lower left, upper
     * left.
     */
    private String[] texts = new String[5];

    private float initLength;
    private float intervalLength;
    float centerX;
    float centerY;
    private int width;
    private int height;
    private float offset;
    private float textHeight;

    private float bgLineWidth;
    private float valueLineWidth;
    private int bgLineColor;
    private int valueLineColor;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        offset = MUtil.dp2px(context, 10);
        textHeight = MUtil.dp2px(context, 15);
        bgLineWidth = MUtil.dp2px(context, 1);
        valueLineWidth = MUtil.dp2px(context, 3);
        bgLineColor = context.getResources().getColor(R.color.gray2);
        valueLineColor = context.getResources().getColor(R.color.green2);
        texts[0] = context.getString(R.string.sleep_report_deep);
        texts[1] = context.getString(R.string.sleep_report_rem);
        texts[2] = context.getString(R.string.sleep_report_sleep_duration);
        texts[3] = context.getString(R.string.sleep_report_sleep_start_time);
        texts[4] = context.getString(R.string.monitor_off_bed);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(MUtil.sp2px(context, 12));
        textPaint.setColor(context.getResources().getColor(R.color.gray4));
        values = new float[5];
        values[0] = 0;
        values[1] = 0;
        values[2] = 0;
        values[3] = 0;
        values[4] = 0;
    }

    /**
     * Treats center as the bottom edge of a box rectHeight tall and centres the font's
     * top-to-bottom height in it, returning the baseline: with rectHeight 45, top -30 and bottom 8
     * the font is 38 tall and the baseline is center - 3.5 - 8, so the text sits just above
     * center.
     */
    public static float getBaseLine(TextPaint textPaint, float center, float rectHeight) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        return center - (rectHeight - fontHeight) / 2 - fm.bottom;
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
        // The outer ring radius is initLength + 2 × initLength × 5 = 11 × initLength; with centerY
        // below, the top vertex lands at textHeight and the lower vertices at textHeight + 11 ×
        // initLength × (1 + sin) = height - textHeight, so for height 600 and textHeight 45
        // initLength is about 510 / 19.9 ≈ 25.6.
        initLength = (height - textHeight * 2) / (float) (11 * (1 + Math.sin(0.9424777960769379)));
        intervalLength = initLength * 2;
        // width / 2 is integer division, so odd widths centre half a pixel to the left.
        centerX = width / 2;
        centerY = textHeight + 11 * initLength;
        drawBgRadarLine(canvas);
        drawRadarText(canvas);
        drawValueLine(canvas);
    }

    /**
     * 绘制背景雷达线（角度 0.3141592653589793 为 18°，0.9424777960769379 为 54°）
     *
     * @param canvas
     */
    private void drawBgRadarLine(Canvas canvas) {
        for (int i = 0; i < 6; i++) {
            pointList.clear();
            // Ring radii are initLength times 1, 3, 5, 7, 9 and 11, the last being the outer ring
            // used for captions and values.
            float tempLength = initLength + intervalLength * i;
            float LeftTopX = centerX;
            float LeftTopY = centerY - tempLength;
            float RightTopX = (float) (centerX + tempLength * Math.cos(0.3141592653589793));
            float RightTopY = (float) (centerY - tempLength * Math.sin(0.3141592653589793));
            // Starting mid-edge makes the top vertex a joint between two segments, so
            // CornerPathEffect rounds it like the other corners.
            pointList.add(calculateCenterPoint(LeftTopX, LeftTopY, RightTopX, RightTopY));
            pointList.add(new PointF(RightTopX, RightTopY));
            pointList.add(new PointF((float) (centerX + tempLength * Math.cos(0.9424777960769379)), (float) (centerY + tempLength * Math.sin(0.9424777960769379))));
            pointList.add(new PointF((float) (centerX - tempLength * Math.cos(0.9424777960769379)), (float) (centerY + tempLength * Math.sin(0.9424777960769379))));
            pointList.add(new PointF((float) (centerX - tempLength * Math.cos(0.3141592653589793)), (float) (centerY - tempLength * Math.sin(0.3141592653589793))));
            pointList.add(new PointF(LeftTopX, LeftTopY));
            // Corner radius grows with the ring, from 10 on the inner ring to 60 on the outer.
            linePaint.setPathEffect(new CornerPathEffect(10 + 10 * i));
            linePaint.setStrokeWidth(bgLineWidth );
            // Multiply and divide bind before the shift and the OR: ring 0 gives 255 × 8 / 100 =
            // 20 and ring 5 gives 255 × 48 / 100 = 122, shifted into the top byte and OR-ed with
            // any alpha bits bgLineColor already carries.
            linePaint.setColor((0xff * (8 * (i + 1)) / 100 << 24) | bgLineColor);
            drawLine(canvas);
        }
    }

    /**
     * 绘制雷达图的文字
     *
     * @param canvas
     */
    private void drawRadarText(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        // These are the outer ring's points, left in pointList by the grid loop's last pass.
        canvas.drawText(texts[0], pointList.get(5).x, getBaseLine(textPaint, pointList.get(5).y, textHeight), textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(texts[1], pointList.get(1).x + offset, getBaseLine(textPaint, pointList.get(1).y, textHeight), textPaint);
        // The lower captions are pushed down by offset, and each side caption is moved offset away
        // from its vertex.
        canvas.drawText(texts[2], pointList.get(2).x + offset, getBaseLine(textPaint, pointList.get(2).y + offset, textHeight), textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(texts[3], pointList.get(3).x - offset, getBaseLine(textPaint, pointList.get(3).y + offset, textHeight), textPaint);
        canvas.drawText(texts[4], pointList.get(4).x - offset, getBaseLine(textPaint, pointList.get(4).y, textHeight), textPaint);
    }

    /**
     * 绘制值路径
     *
     * @param canvas
     */
    private void drawValueLine(Canvas canvas) {
        // Skipped when values is null, empty or all zero, so an unset chart shows only the grid
        // and captions.
        if (!valueIsNull()) {
            pointList.clear();
            float tempLength = initLength + intervalLength * 5;
            float LeftTopX = centerX;
            // Each vertex moves along its spoke by its value times the outer radius, so 0.5 puts
            // the top vertex halfway to the outer ring.
            float LeftTopY = centerY - tempLength * values[0];
            float RightTopX = (float) (centerX + tempLength * values[1] * Math.cos(0.3141592653589793));
            float RightTopY = (float) (centerY - tempLength * values[1] * Math.sin(0.3141592653589793));
            pointList.add(calculateCenterPoint(LeftTopX, LeftTopY, RightTopX, RightTopY));
            pointList.add(new PointF(RightTopX, RightTopY));
            pointList.add(new PointF((float) (centerX + tempLength * values[2] * Math.cos(0.9424777960769379)), (float) (centerY + tempLength * values[2] * Math.sin(0.9424777960769379))));
            pointList.add(new PointF((float) (centerX - tempLength * values[3] * Math.cos(0.9424777960769379)), (float) (centerY + tempLength * values[3] * Math.sin(0.9424777960769379))));
            pointList.add(new PointF((float) (centerX - tempLength * values[4] * Math.cos(0.3141592653589793)), (float) (centerY - tempLength * values[4] * Math.sin(0.3141592653589793))));
            pointList.add(new PointF(LeftTopX, LeftTopY));
            linePaint.setColor(valueLineColor);
            linePaint.setStrokeWidth(valueLineWidth);
            linePaint.setPathEffect(new CornerPathEffect(50));
            drawLine(canvas);
        }
    }

    private void drawLine(Canvas canvas) {
        path.reset();
        path.moveTo(pointList.get(0).x, pointList.get(0).y);
        // Joins the points in list order, so the closed outline runs mid-edge, clockwise round the
        // pentagon and back to the start.
        for (int i = 1; i < pointList.size(); i++) {
            path.lineTo(pointList.get(i).x, pointList.get(i).y);
        }
        path.close();
        path.lineTo(pointList.get(0).x, pointList.get(0).y);
        canvas.drawPath(path, linePaint);
    }

    /**
     * 计算中心点
     */
    private PointF calculateCenterPoint(float leftTopX, float leftTopY, float rightTopX, float rightTopY) {
        // Smaller x plus half the x gap, and larger y minus half the y gap, give the midpoint
        // whatever the order of the two points.
        float middleX = Math.min(leftTopX, rightTopX);
        float middleY = Math.max(leftTopY, rightTopY);
        float offsetX = Math.abs(leftTopX - rightTopX);
        float offsetY = Math.abs(leftTopY - rightTopY);
        return new PointF(middleX + offsetX / 2, middleY - offsetY / 2);
    }


    /**
     * True for a null or empty array or when every entry is zero; one non-zero entry makes it
     * false.
     */
    private boolean valueIsNull() {
        boolean result = false;
        int num = 0;
        if (this.values == null || this.values.length == 0) {
            result = true;
        } else {
            for (float number : values) {
                if (number == 0) {
                    num++;
                }
            }
            if (num == values.length)
                result = true;
        }
        return result;
    }

    /**
     * This setter and the next three only store the value; it shows on the next draw, since they
     * do not invalidate.
     */
    public void setBgLineColor(int bgLineColor) {
        this.bgLineColor = bgLineColor;
    }

    public void setValueLineColor(int valueLineColor) {
        this.valueLineColor = valueLineColor;
    }

    public void setBgLineWidth(float bgLineWidth) {
        this.bgLineWidth = bgLineWidth;
    }

    public void setValueLineWidth(float valueLineWidth) {
        this.valueLineWidth = valueLineWidth;
    }

    /**
     * 设置各项的值
     *
     * @param values
     */
    public void setValue(float... values) {
        // The array is copied, so later edits to the caller's array do not change the chart;
        // drawValueLine reads indexes 0 to 4, so callers pass at least five values.
        this.values = values.clone();
        invalidate();
    }
}
