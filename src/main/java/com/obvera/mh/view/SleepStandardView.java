/*
 * Draws a one-row sleep gauge: a faint horizontal track through the middle, a rounded bar whose
 * length is the sleep minutes scaled against a full scale of 480, and, when isDrawStandard is set,
 * a translucent rounded band marking a minute range. setSleepTimeAndType stores the minutes, picks
 * the bar colour and the band range for the sleep type, and requests a redraw. onSizeChanged
 * caches the size that onDraw scales against. Without fixed dimensions the view asks for 150dp by
 * 15dp plus 1dp of inner padding on each side.
 */
package com.obvera.mh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.util.MUtil;

public class SleepStandardView extends View {
    /**
     * Sleep type codes accepted by setSleepTimeAndType; each selects a bar colour and, except
     * AWAKE, a band range.
     */
    public static final int DEEP_SLEEP=0;
    public static final int LIGHT_SLEEP=1;
    public static final int REM=2;
    public static final int AWAKE=3;
    private  RectF rectF= new RectF();
    private boolean isDrawStandard=false;
    /**
     * Band start and end in minutes on the same 0 to 480 scale as the bar; the defaults match the
     * DEEP_SLEEP range.
     */
    private int standardLeft=60;
    private int standardRight=180;
    private int columnHeight;
    private int standardHeight;
    private int padding;
    private int deepColor;
    private int lightColor;
    private int remColor;
    private int awakeColor;
    private int columnColor;
    private int standardColor;
    private int lineColor;
    private Paint linePaint;
    private Paint columnPaint;
    private Paint standardPaint;
    private int width;
    private int height;
    private int defaultWidth;
    private int defaultHeight;
    private int sleepMinute;

    public SleepStandardView(Context context) {
        this(context,null);
    }

    public SleepStandardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SleepStandardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        columnHeight= MUtil.dp2px(context,5);
        standardHeight= MUtil.dp2px(context,15);
        padding= MUtil.dp2px(context,1);
        deepColor=getResources().getColor(R.color.green3);
        lightColor=getResources().getColor(R.color.green2);
        remColor=getResources().getColor(R.color.green1);
        awakeColor=getResources().getColor(R.color.gray1);
        columnColor=deepColor;
        standardColor=getResources().getColor(R.color.transparent_gray1_a0);
        // The mask keeps the RGB channels and ANDs the alpha with 0x4c, so an opaque colour ends
        // up at alpha 0x4c, about 30 percent.
        lineColor=getResources().getColor(R.color.gray3)&0x4cffffff;
        defaultWidth= MUtil.dp2px(context,150)+padding*2;
        defaultHeight= MUtil.dp2px(context,15)+padding*2;
        linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(lineColor);
        columnPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.FILL);
        standardPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        standardPaint.setStyle(Paint.Style.FILL);
        standardPaint.setStrokeWidth(MUtil.dp2px(context,1.5f));
        standardPaint.setColor(standardColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width=w;
        height=h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(padding,height/2,width-padding,height/2,linePaint);
        if (sleepMinute>0){
            // The bar is centred vertically and grows from the left padding; multiplying before
            // dividing keeps integer precision, e.g. with width 302 and padding 1 the usable
            // length is 300, so 240 minutes ends at 1 + 240*300/480 = 151.
            rectF.set(padding,height/2-columnHeight/2,padding+(sleepMinute*(width-padding*2)/480),height/2+columnHeight/2);
            columnPaint.setColor(columnColor);
            canvas.drawRoundRect(rectF,columnHeight/2,columnHeight/2,columnPaint);
            if (isDrawStandard){
                // Same scaling as the bar: with a usable length of 300 the range 60 to 180 maps to
                // x = 1 + 37 = 38 through 1 + 112 = 113, the halves dropped by integer division.
                rectF.set(padding+(standardLeft*(width-padding*2)/480),height/2-standardHeight/2,padding+(standardRight*(width-padding*2)/480),height/2+standardHeight/2);
                canvas.drawRoundRect(rectF,standardHeight/2,standardHeight/2,standardPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredLength(widthMeasureSpec,true),
                getMeasuredLength(heightMeasureSpec,false));
    }
    /**
     * EXACTLY takes the given size, UNSPECIFIED takes the default alone, and AT_MOST adds the
     * view's own padding to the default and caps it at the given size; the local padding shadows
     * the field.
     */
    private  int getMeasuredLength(int length,boolean isWidth){

        int specMode= MeasureSpec.getMode(length);
        int specSize=MeasureSpec.getSize(length);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {//确切的值
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {//未指定,
            result = isWidth ? defaultWidth : defaultHeight;
        } else {
            result = (isWidth ? defaultWidth + padding : defaultHeight + padding);
            if (specMode == MeasureSpec.AT_MOST) {//最多的空间
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     *
     * @param sleepTime minutes, drawn against a full scale of 480
     * @param sleepType one of {@link #DEEP_SLEEP}, {@link #LIGHT_SLEEP}, {@link #REM}, {@link #AWAKE}
     */
    public void setSleepTimeAndType(int sleepTime,int sleepType){
        this.sleepMinute =sleepTime;
        switch (sleepType){
            case DEEP_SLEEP:
                standardLeft=60;
                standardRight=180;
                columnColor=deepColor;
                break;
            case LIGHT_SLEEP:
                standardLeft=180;
                standardRight=300;
                columnColor=lightColor;
                break;
            case REM:
                standardLeft=60;
                standardRight=180;
                columnColor=remColor;
                break;
            // AWAKE only changes the colour and keeps the band range the previous type left; a
            // type outside the four codes changes neither, though the minutes are still stored and
            // the view redrawn.
            case AWAKE:
                columnColor=awakeColor;
                break;
        }
        invalidate();
    }
}
