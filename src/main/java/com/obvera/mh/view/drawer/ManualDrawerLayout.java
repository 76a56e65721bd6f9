/*
 * Stacks two children. The first is laid at the top at its own fixed height; the second covers the
 * whole layout and is pushed down by a fraction of the first's height to reveal it. yOffset holds
 * that fraction, and both onLayout and setOffset position the second child from it. open, close
 * and toggle either start the shared ObjectAnimator, whose listener fires the start callback and,
 * on finishing, flips drawerState and fires the end callback, or, in the non-smooth form, move the
 * child and fire both callbacks at once. Both children are picked up only in onFinishInflate,
 * which must run before anything else.
 */
package com.obvera.mh.view.drawer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * 支持手动操作操作下拉
 */
public class ManualDrawerLayout extends ViewGroup {
    /**
     * Quintic ease-out, (t-1)^5 + 1. An input of 0 maps to 0 and 1 maps to 1, while 0.5 already
     * maps to about 0.97, so most of the motion happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Values returned by getDrawerState.
     */
    public static final int STATE_OPEN = 0;
    public static final int STATE_CLOSE = 1;

    /**
     * drawerState flips when an animation ends (at once for open(false)/close(false)), so while one
     * runs it still holds the state being left; setOffset depends on this to pick the direction.
     */
    private int drawerState = STATE_CLOSE;
    private OnDrawerListener drawerListener;

    /**
     * Fraction of the bottom child's height by which the surface is pushed down: 0 when closed, 1
     * when open.
     */
    private float yOffset = 0;
    private View bottomView, surfaceView;
    /**
     * True from animation start to animation end; open and close return early while it is set.
     */
    private boolean isAnimator = false;
    private ObjectAnimator animator;

    public ManualDrawerLayout(Context context) {
        this(context, null);
    }

    public ManualDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManualDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Animates the "offset" property from 0 to 1, which reaches setOffset by name. @Keep on
        // setOffset keeps that method from being removed or renamed.
        animator = ObjectAnimator.ofFloat(
                this, "offset",
                0.0f, 1.0f
        );
        animator.setDuration(250);
        animator.setInterpolator(sInterpolator);
        animator.setRepeatCount(0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimator = true;
                // An open drawer reports the start of closing, and a closed one the start of
                // opening.
                switch (drawerState) {
                    case STATE_OPEN:
                        if (drawerListener != null)
                            drawerListener.onStartClose(ManualDrawerLayout.this);
                        break;
                    case STATE_CLOSE:
                        if (drawerListener != null)
                            drawerListener.onStartOpen(ManualDrawerLayout.this);
                        break;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimator = false;
                // The state flips only here, once the run ends, and the new state is then
                // reported.
                switch (drawerState) {
                    case STATE_OPEN:
                        drawerState = STATE_CLOSE;
                        if (drawerListener != null)
                            drawerListener.onClose(ManualDrawerLayout.this);
                        break;
                    case STATE_CLOSE:
                        drawerState = STATE_OPEN;
                        if (drawerListener != null)
                            drawerListener.onOpen(ManualDrawerLayout.this);
                        break;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Keep
    public void setOffset(float offset) {
        switch (drawerState) {
            case STATE_OPEN:
                // With a 200-px bottom child, an offset of 0.25 puts the surface top at 150 px
                // when closing from open and at 50 px when opening.
                yOffset = 1.0f - offset;
                break;
            case STATE_CLOSE:
                yOffset = offset;
                break;
        }
        // bottomView and surfaceView are set only in onFinishInflate, so this needs inflation to
        // have finished.
        int top = (int) (bottomView.getMeasuredHeight() * this.yOffset);
        surfaceView.layout(0, top, surfaceView.getMeasuredWidth(), top + surfaceView.getMeasuredHeight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Exactly two children are required; any other count throws.
        if (getChildCount() != 2) {
            throw new IllegalArgumentException("子控件不能少于两个");
        }
        //获取底部控件和表层控件
        bottomView = getChildAt(0);
        surfaceView = getChildAt(1);
        //表层控件拦截点击，避免点击穿透到底部控件
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpec = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Only UNSPECIFIED sizes are replaced, with 300 px; an AT_MOST size keeps the parent's
        // limit as the measured size.
        if (widthSpec != MeasureSpec.EXACTLY || heightSpec != MeasureSpec.EXACTLY) {
            if (widthSpec == MeasureSpec.UNSPECIFIED) {
                sizeWidth = 300;
            }
            if (heightSpec == MeasureSpec.UNSPECIFIED) {
                sizeHeight = 300;
            }
        }
        setMeasuredDimension(sizeWidth, sizeHeight);
        //测量子控件大小
        View child = getChildAt(0);
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        int width = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.EXACTLY);
        // The bottom child's layout height is used directly as its exact size, so it needs a fixed
        // pixel height in its layout params.
        int height = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        child.measure(width, height);

        View contentView = getChildAt(1);
        int width2 = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.EXACTLY);
        // The surface is measured to fill this layout, so when open it extends past the layout's
        // bottom by the bottom child's height.
        int height2 = MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY);
        contentView.measure(width2, height2);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //摆放第一个子控件
        View child = getChildAt(0);
        int measuredWidth = child.getMeasuredWidth();//获取测量出来的宽高
        int measuredHeight = child.getMeasuredHeight();
        child.layout(0, 0, measuredWidth, measuredHeight);

        //摆放第二个孩子
        View contentView = getChildAt(1);
        int measuredWidth2 = contentView.getMeasuredWidth();
        int measuredHeight2 = contentView.getMeasuredHeight();
        // Reapplies yOffset so that a relayout keeps the drawer at its current position instead of
        // snapping it closed.
        int top = (int) (measuredHeight * yOffset);
        contentView.layout(0, top, measuredWidth2, top + measuredHeight2);
    }

    public int getDrawerState() {
        return drawerState;
    }

    public boolean isOpen() {
        //1、top>0 2、状态是open
        return surfaceView.getTop() > 0 && drawerState == STATE_OPEN;
    }

    public void open() {
        open(true);
    }

    public void open(boolean isSmooth) {
        // Acts only from a closed, idle state: no animation running, surface at the top, and state
        // closed.
        if(isAnimator || surfaceView.getTop() != 0 || drawerState != STATE_CLOSE) {
            return;
        }
        if(isSmooth) {
            // Once onDetachedFromWindow has nulled the animator, smooth opening does nothing.
            if(animator != null && !animator.isRunning()) {
                animator.start();
            }
        }else {
            if(drawerListener != null)
                drawerListener.onStartOpen(ManualDrawerLayout.this);
            // Moves the surface straight to the open position and sets the state and offset
            // itself, because no animator callback runs on this path.
            surfaceView.layout(0, bottomView.getMeasuredHeight(),
                    surfaceView.getMeasuredWidth(), bottomView.getMeasuredHeight() + surfaceView.getMeasuredHeight()
            );
            drawerState = STATE_OPEN;
            yOffset = 1.0f;
            if(drawerListener != null)
                drawerListener.onOpen(ManualDrawerLayout.this);
        }
    }

    public void close() {
        close(true);
    }
    public void close(boolean isSmooth) {
        // Acts only when open and idle; a surface top of zero or less means the drawer is not
        // shown open.
        if(isAnimator || surfaceView.getTop() <= 0 || drawerState != STATE_OPEN) {
            return;
        }
        if(isSmooth) {
            if(animator != null && !animator.isRunning()) {
                animator.start();
            }
        }else {
            if(drawerListener != null) {
                drawerListener.onStartClose(ManualDrawerLayout.this);
            }
            surfaceView.layout(0, 0, surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
            drawerState = STATE_CLOSE;
            yOffset = 0;
            if(drawerListener != null) {
                drawerListener.onClose(ManualDrawerLayout.this);
            }
        }
    }

    /**
     * Always uses the animated forms of open and close.
     */
    public void toggle() {
        if(drawerState == STATE_OPEN) {
            close();
        }else if(drawerState == STATE_CLOSE) {
            open();
        }
    }

    public void setDrawerListener(OnDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelling a running animator still triggers its onAnimationEnd, which flips
            // drawerState and fires the end callback.
            if (animator.isRunning())
                animator.cancel();
            // The animator is created only in the constructor, so after detaching, open(), close()
            // and toggle no longer move the drawer.
            animator = null;
            System.gc();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Provides empty implementations of every callback, so a listener overrides only the ones it
     * needs.
     */
    public static abstract class SimpleOnDrawerListener implements OnDrawerListener {
        @Override
        public void onStartOpen(ManualDrawerLayout layout) {

        }

        @Override
        public void onOpen(ManualDrawerLayout layout) {

        }

        @Override
        public void onStartClose(ManualDrawerLayout layout) {

        }

        @Override
        public void onClose(ManualDrawerLayout layout) {

        }
    }
}
