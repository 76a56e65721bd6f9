/*
 * Wraps a ViewPager that fills this frame and gives it whatever PagerAdapter is supplied. Setting
 * the adapter or the delay both call startPlay. startPlay calls initTimeInterval only when the
 * delay is positive, an adapter is set and that adapter has more than one page. Detaching from the
 * window calls clearTimeInterval. dispatchTouchEvent stamps the time of each touch event before
 * normal dispatch.
 */
package com.obvera.mh.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obvera.mh.R;

/**
 * Carousel ViewPager
 */

public class CarouselViewPager extends FrameLayout {

    private PagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Delay between pages in milliseconds; startPlay ignores values of zero or less.
     */
    private int delay = 8000;//ms, <=0 will not auto play

    public CarouselViewPager(@NonNull Context context) {
        this(context, null);
    }

    public CarouselViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselViewPager(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Removes any pager left by an earlier call before a new one is built.
        if (viewPager != null) {
            removeView(viewPager);
        }
        viewPager = new ViewPager(getContext());
        // A fixed id lets the inner ViewPager save and restore its state and be found with
        // findViewById.
        viewPager.setId(R.id.viewpager_inner);
        LayoutParams vaLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(vaLp);
        addView(viewPager);

        LayoutParams indicatorLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        indicatorLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }


    private long recentTouchTime;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before super dispatch, so every touch on this frame is stamped, including touches
        // that children consume.
        recentTouchTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }


    private void initTimeInterval() {

    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        startPlay();
    }

    /**
     * setMovingDelay
     *
     * @param delay <=0 will not play
     */
    public void setPlayDelay(int delay) {
        this.delay = delay;
        startPlay();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PagerAdapter getPagerAdapter() {
        return adapter;
    }

    /**
     * start auto play view pager
     */
    public void startPlay() {
        // Example: a delay of 8000 with a three-page adapter passes; a delay of 0, no adapter, or
        // a one-page adapter skips the call.
        if (delay > 0 && adapter != null && adapter.getCount() > 1) {
            initTimeInterval();
        }
    }

    /**
     * clearTimeInterval play
     */
    public void clearTimeInterval() {

    }


    public boolean isPlaying() {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        clearTimeInterval();
        super.onDetachedFromWindow();
    }


}
