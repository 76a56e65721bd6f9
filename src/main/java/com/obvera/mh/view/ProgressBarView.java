/*
 * Canvas-drawn horizontal progress bar. A thin rounded grey line spans the width inside a
 * horizontal inset, and a thicker rounded bar in barColor covers currValue/maxValue of that span.
 * Colours, thicknesses and both values come from styled attributes with fallback defaults;
 * setValue and setMaxValue set a field and ask for a redraw. The default size is 300 dp by 24 dp.
 */
package com.obvera.mh.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.util.MUtil;

public class ProgressBarView extends View {
    /**
     * 绘制区域
     */
    private RectF rectF;
    /**
     * 进度颜色
     */
    private int barColor;
    /**
     * 当前值字体颜色
     */
    private int textColor;
    /**
     * 宽度
     */
    private int width;
    /**
     * 高度
     */
    private int height;
    /**
     * 进度条宽度
     */
    private int barWidth;

    /**
     * 背景线的宽度
     */
    private float lineWidth;
    /**
     * 当前值
     */
    private int currValue;
    /**
     * 最大值
     */
    private int maxValue;
    /**
     * 当前值字体宽度
     */
    private float textWidth;

    /**
     * 当前值字体区域高度
     */
    private float textHeight;
    /**
     * 内边距
     */
    private float padding;

    private int defaultWidth;
    private int defaultHeight;
    private Paint barPaint;
    private TextPaint textPaint;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rectF = new RectF();
        // Attributes come from the ProgressBarView styleable with the given default style
        // attribute, and the array is recycled once every value has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarView, defStyleAttr, 0);
        barColor = typedArray.getColor(R.styleable.ProgressBarView_barColor, 0xff7d55ff);
        textColor = typedArray.getColor(R.styleable.ProgressBarView_textColor, 0xffffffff);
        barWidth = typedArray.getDimensionPixelSize(R.styleable.ProgressBarView_barWidth, MUtil.dp2px(context, 5f));
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.ProgressBarView_lineWidth, MUtil.dp2px(context, 1f));
        maxValue = typedArray.getInt(R.styleable.ProgressBarView_maxValue, 100);
        currValue = typedArray.getInt(R.styleable.ProgressBarView_currValue, 0);
        typedArray.recycle();
        textWidth = MUtil.dp2px(context, 40f);
        textHeight = MUtil.dp2px(context, 20f);
        padding = MUtil.dp2px(context, 2f);
        defaultWidth = MUtil.dp2px(context, 300f);
        // Text area height plus the inset above and below: 20 dp + 2 × 2 dp = 24 dp.
        defaultHeight = (int) (textHeight + padding * 2);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(MUtil.sp2px(context, 14f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw; both are 0 until the first size change.
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景
        barPaint.setColor(getContext().getResources().getColor(R.color.gray1));
        barPaint.setStrokeWidth(lineWidth);
        // The line runs from padding to width - padding and is centred vertically; height / 2 is
        // integer division, so for odd heights the centre rounds down.
        rectF.set(padding, height / 2 - lineWidth / 2, padding + (width - padding * 2), height / 2 + lineWidth / 2);
        canvas.drawRoundRect(rectF, lineWidth / 2, lineWidth / 2, barPaint);
        //绘制进度
        if (currValue != 0) {
            barPaint.setColor(barColor);
            barPaint.setStrokeWidth(barWidth);
            // The span is a float because padding is, so the ratio is not truncated: width 600,
            // padding 4, value 25 of 100 gives a right edge at 4 + 592 × 25 / 100 = 152.
            rectF.set(padding, height / 2 - barWidth / 2, padding + (width - padding * 2) * currValue / maxValue, height / 2 + barWidth / 2);
            // barWidth / 2 is integer division, so a 15 px bar gets a corner radius of 7.
            canvas.drawRoundRect(rectF, barWidth / 2, barWidth / 2, barPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredLength(widthMeasureSpec, true),
                getMeasuredLength(heightMeasureSpec, false));
    }

    /**
     * 测量布局
     */
    private int getMeasuredLength(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int result;

        // EXACTLY takes the spec size, UNSPECIFIED the default without padding, and the remaining
        // case adds padding to the default and caps it at the spec size for AT_MOST: a 900 px
        // default with 0 padding under AT_MOST 500 gives 500.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            result = isWidth ? defaultWidth : defaultHeight;
        } else {
            result = isWidth ? (padding + defaultWidth) : (padding + defaultHeight);
            if (specMode == MeasureSpec.AT_MOST) result = Math.min(result, specSize);
        }
        return result;
    }

    /**
     * 设置当前值
     *
     * @param value 当前值
     */
    public void setValue(int value) {
        currValue = value;
        // Only a redraw is needed because the measured size does not depend on the values.
        invalidate();
    }

    /**
     * 设置最大值
     *
     * @param value 最大值
     */
    public void setMaxValue(int value) {
        maxValue = value;
        invalidate();
    }

}
