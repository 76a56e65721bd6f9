/*
 * Draws a circular progress ring with the percentage as text in its middle. The constructor reads
 * a square size from a dimension resource, builds three anti-aliased paints, and derives the ring
 * rectangle from that size. onDraw paints a full background circle, then the progress arc over it,
 * then the centered label. setProgress stores the value and invalidates, so the next draw shows
 * it. Drawing positions come from the resource size, not from getWidth or getHeight.
 */
package com.obvera.mh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.R;

public class CircleProgress extends View {

    private static final String TAG = CircleProgress.class.getSimpleName();

    /**
     * Text size and ring stroke width, both in raw pixels and passed to Paint without density
     * scaling.
     */
    private static final int TEXT_SIZE = 60, RING_WIDTH = 3;

    private Paint mBgRingPaint;
    private Paint mProgressPaint;
    private Paint mTextPaint;

    private int mWidth, mHeight;

    private RectF mRingRect;

    private int mProgress;
    private float mSleepAngle = 30f;


    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
        initRect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both axes default to the same resource size, so an unconstrained parent gets a square
        // view.
        setMeasuredDimension(resolveMeasure(widthMeasureSpec, mWidth),
                resolveMeasure(heightMeasureSpec, mHeight));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBgRing(canvas);
        drawProgressRing(canvas);
        drawProgressText(canvas);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public int resolveMeasure(int measureSpec, int defaultSize) {
        int size = defaultSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int sSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY takes the parent's size, AT_MOST takes the smaller of the parent's limit and the
        // default, and UNSPECIFIED takes the default. With a default of 200, AT_MOST 150 gives 150
        // and AT_MOST 300 gives 200.
        switch (mode) {
            case MeasureSpec.EXACTLY: {
                size = sSize;
            }
            break;
            case MeasureSpec.AT_MOST: {
                size = Math.min(sSize, defaultSize);
            }
            break;
            case MeasureSpec.UNSPECIFIED: {
                size = defaultSize;
            }
            break;
        }

        return size;
    }


    private void init() {

        mWidth = getResources().getDimensionPixelSize(R.dimen.nine_unit_view_size);
        mHeight = mWidth;

        mBgRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgRingPaint.setStrokeWidth((float) RING_WIDTH);
        mBgRingPaint.setColor(Color.parseColor("#c5b9b4"));
        mBgRingPaint.setStyle(Paint.Style.STROKE);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStrokeWidth((float) RING_WIDTH);
        mProgressPaint.setColor(Color.parseColor("#563627"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        // Round caps give the progress arc rounded ends; the background circle is closed and needs
        // none.
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setColor(Color.parseColor("#563627"));
    }

    private void initRect() {
        mRingRect = new RectF();
        // Insetting by the full stroke width keeps the 3-pixel stroke, which straddles the path,
        // inside the view bounds on every side.
        mRingRect.left = RING_WIDTH;
        mRingRect.right = mWidth - RING_WIDTH;
        mRingRect.top = RING_WIDTH;
        mRingRect.bottom = mHeight - RING_WIDTH;

    }

    private void drawBgRing(Canvas canvas) {
        canvas.drawArc(mRingRect, 0, 360, false, mBgRingPaint);
    }


    private void drawProgressRing(Canvas canvas) {

        // Starts at -90 degrees (12 o'clock) and sweeps clockwise 3.6 degrees per unit, so 0..100
        // covers 0..360 degrees; progress 25 sweeps 90 degrees and ends at 3 o'clock.
        canvas.drawArc(mRingRect, -90, mProgress * 3.6f, false, mProgressPaint);

    }

    private void drawProgressText(Canvas canvas) {
        String progressText = getResources().getString(R.string.text_percent, mProgress);
        // The formatted string is measured so that x = center minus half its width centers it
        // horizontally.
        float rtWidth = mTextPaint.measureText(progressText);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Adding a quarter of the font's full height to the vertical center lowers the baseline,
        // so the glyphs sit roughly centered instead of standing above the middle.
        float rtHeight = fm.bottom - fm.top;
        canvas.drawText(getResources().getString(R.string.text_percent, mProgress),
                mWidth / 2 - rtWidth / 2,
                mHeight / 2 + rtHeight / 4,
                mTextPaint);
    }


    public void setProgress(int progress) {
        // No range check is made; the value goes straight into the sweep angle and the label.
        mProgress = progress;
        invalidate();
    }
}
