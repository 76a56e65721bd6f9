/*
 * Draws a small pill-shaped outlined badge with a status word centered inside it. setShowText
 * turns a status key into a localized label and a color used for both outline and text, then
 * invalidates. onDraw paints only while a label is set. When the parent does not fix the size,
 * measuring falls back to defaults built from 70 by 17 dp plus the inset on both sides.
 */
package com.obvera.mh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.util.MUtil;

public class EvaluateView extends View {

    private Paint rectPaint;
    private RectF rectF;

    private TextPaint textPaint;

    private String statusText = "";

    private int padding;

    private int score;
    private int defaultWidth;
    private int defaultHeight;

    /**
     * commonColor holds the color picked by the last matching setShowText call and is used for
     * both outline and text.
     */
    private int colorGreen, colorOrange, colorWhite, commonColor = 0xff79d9c8;

    public EvaluateView(Context context) {
        this(context, null);
    }

    public EvaluateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaluateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rectF = new RectF();

        // The 1 dp inset matches the 1 dp stroke, keeping the outline's stroke inside the view
        // edges.
        padding = MUtil.dp2px(context, 1);
        defaultWidth = MUtil.dp2px(context, 70) + 2 * padding;
        defaultHeight = MUtil.dp2px(context, 17) + 2 * padding;

        colorGreen = getResources().getColor(R.color.green2);
        colorOrange = getResources().getColor(R.color.red1);
        colorWhite = getResources().getColor(R.color.colorWhite);

        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(MUtil.dp2px(context, 1));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Center alignment makes drawText treat x as the middle of the text, so getWidth()/2
        // centers it.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(MUtil.sp2px(context, 10));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty label draws nothing at all, not even the outline.
        if (!TextUtils.isEmpty(statusText)) {
            rectPaint.setColor(commonColor);

            rectF.set(padding, padding, getWidth() - padding, getHeight() - padding);
            // A corner radius of half the height makes the short ends fully round.
            int cxy = getHeight() / 2;
            canvas.drawRoundRect(rectF, cxy, cxy, rectPaint);

            textPaint.setColor(commonColor);
            canvas.drawText(statusText, getWidth() / 2, MUtil.getBaseLine(textPaint, getHeight(), getHeight()), textPaint);
        }

    }


    public void setShowText(String text) {
        // A key that matches no case leaves the previous label and color in place. "" clears the
        // label, which hides the badge, but does not change the color. A null key throws a
        // NullPointerException, because a switch on a String calls hashCode.
        switch (text) {
            case "normal":
                statusText = getResources().getString(R.string.text_normal);
                commonColor = colorGreen;
                break;
            case "low":
                commonColor = colorOrange;
                statusText = getResources().getString(R.string.text_low);
                break;
            case "high":
                commonColor = colorOrange;
                statusText = getResources().getString(R.string.text_high);
                break;
            case "much":
                commonColor = colorOrange;
                statusText = getResources().getString(R.string.text_much);
                break;

            case "good":
                commonColor = colorWhite;
                statusText = getResources().getString(R.string.text_good);
                break;
            case "not_good":
                commonColor = colorOrange;
                statusText = getResources().getString(R.string.text_not_good);
                break;
            case "great":
                commonColor = colorGreen;
                statusText = getResources().getString(R.string.text_great);
                break;
            case ""://unknown
                statusText = "";
                break;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by this super call is overwritten by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wm = getMeasuredLength(widthMeasureSpec, true);
        int hm = getMeasuredLength(heightMeasureSpec, false);

        setMeasuredDimension(wm, hm);
    }

    private int getMeasuredLength(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);

        int size;
        // This local shadows the field of the same name and holds the view's own padding along the
        // axis being measured.
        int padding =  isWidth?
                getPaddingLeft() + getPaddingRight() :  getPaddingTop() + getPaddingBottom();

        // EXACTLY uses the parent's size, and UNSPECIFIED uses the default alone. AT_MOST adds the
        // view's padding to the default and caps the sum at the parent's limit. With a default of
        // 144 and padding of 20, a limit of 150 gives 150 and a limit of 200 gives 164.
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            size = isWidth ? defaultWidth : defaultHeight;
        } else {
            size = isWidth ? defaultWidth + padding:defaultHeight + padding;
            if (specMode == MeasureSpec.AT_MOST) {
                size = Math.min(size, specSize);
            }
        }
        return size;
    }
}
