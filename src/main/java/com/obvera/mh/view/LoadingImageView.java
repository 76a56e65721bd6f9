/*
 * Loading spinner: shows ic_loading and rotates it endlessly about its own centre at constant
 * speed, one full turn every 1000 ms. The rotation starts each time the view is attached to a
 * window and is cleared when it is detached.
 */
package com.obvera.mh.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.obvera.mh.R;

public class LoadingImageView extends ImageView {

    private RotateAnimation mRotateAnimation;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both pivots are 0.5 relative to the view itself, so the image turns about its centre.
        mRotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);
        // Fill-after keeps the last applied rotation in place instead of jumping back to 0
        // degrees.
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        setImageResource(R.drawable.ic_loading);
    }

    private Drawable getD(int resId) {
        return getResources().getDrawable(resId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRotateAnimation != null) {
            // Starting on attach rather than in the constructor restarts the spin each time the
            // view is re-attached.
            startAnimation(mRotateAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRotateAnimation != null) {
            clearAnimation();
        }
        super.onDetachedFromWindow();
    }
}
