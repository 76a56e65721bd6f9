/*
 * Overlays a translucent black circle on the image while the view is pressed. Each press-state
 * change triggers a redraw, and onDraw draws the circle over the image only when the view is
 * pressed.
 */
package com.obvera.mh.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ClickCircleShadeImageView extends android.support.v7.widget.AppCompatImageView {

    private final Paint mPressedPaint = new Paint();
    private int mShadeColor;
    private float mScale;

    public ClickCircleShadeImageView(Context context) {
        this(context, null);
    }

    public ClickCircleShadeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickCircleShadeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPressedPaint.setAntiAlias(true);
        mPressedPaint.setColor(Color.argb(0x33, 0x00, 0x00, 0x00)); //20% alpha
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed()) {
            int w = getWidth();
            int h = getHeight();
            // Integer division sets the centre and radius, so width 101 gives centre x 50 and
            // radius 50. The radius follows the width only, not the height.
            canvas.drawCircle(w / 2, h / 2, w / 2, mPressedPaint);
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // Forces a redraw so onDraw sees the new pressed state and the circle appears or
        // disappears at once.
        invalidate();
    }
}
