/*
 * Shows one small child view per page of a linked ViewPager and marks the current page. XML
 * attributes are read once in the constructor, and empty or non-positive values are then replaced
 * by defaults. Unless animation is disabled, four animators are inflated: a normal and a
 * zero-duration version of an "in" animator for pages losing focus, and the same pair of an "out"
 * animator for the focused page. setViewPager rebuilds the children from the adapter count,
 * registers the page change listener once and runs it for the current item. After that, each page
 * selection swaps the drawables of the old and new child and plays the animators on them. A
 * horizontal background line can be drawn behind the row.
 */
package com.obvera.mh.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnimatorRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.obvera.mh.R;
import com.obvera.mh.util.MUtil;

/**
 * Pager indicator view.
 */
public class CustomIndicator extends LinearLayout {

    /**
     * Default indicator width.
     */
    private static final int DEFAULT_INDICATOR_WIDTH = 8;

    /*
     * attrs in xml
     */
    // indicator margin value
    private float mMargin = -1;
    // indicator width value
    private int mWidth = -1;
    // indicator height value
    private int mHeight = -1;
    // animator resource id, out animator refer to indicator which displaying focus.
    @AnimatorRes
    private int mAnimatorRsId = R.anim.indicator_scale;
    // animator resource id, in animator refer to indicator which not displaying focus.
    private int mAnimatorReverseRsId = 0;
    // the indicator drawable which focusing.
    private int mIndicatorSelectBgRsId = R.drawable.shape_indicator_select;
    // the indicator drawable which not focusing.
    private int mIndicatorNormalBgRsId = R.drawable.shape_indicator_normal;
    // whether indicator animation is disabled
    private boolean isNoAnimator = false;
    // whether the background line is hidden
    private boolean isNoBgLine = false;
    // the color of the background line
    private int mLineColor = 0xff6900ff;

    /*
     * Other status
     */
    // last selected position
    private int mLastPosition = -1;
    // relate viewpager
    private ViewPager mViewPager;

    /*
     * indicator animator
     */
    private Animator mAnimatorIn;
    /**
     * Plays on the child that becomes selected, while mAnimatorIn plays on the child losing
     * selection. Both are shared by all children and retargeted on each selection.
     */
    private Animator mAnimatorOut;

    /*
     * zero duration animators used when creating indicators
     */
    private Animator mImmediateAnimatorIn;
    /**
     * Zero-duration copies used while children are built, so each new child jumps to the end state
     * of its animation instead of animating.
     */
    private Animator mImmediateAnimatorOut;




    // page change listener, control indicator animation.
    private ViewPager.SimpleOnPageChangeListener indicatorPageChangerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Ignores selection while there is no adapter or it has no pages.
            if (mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() <= 0) {
                return;
            }
            // The isNoAnimator test comes first because the animators are never created when
            // animation is disabled. Ending and cancelling a running animator sends its old target
            // to the final state before retargeting, so a fast swipe does not leave the previous
            // child half animated.
            if (!isNoAnimator && mAnimatorIn.isRunning()) {
                mAnimatorIn.end();
                mAnimatorIn.cancel();
            }
            if (!isNoAnimator && mAnimatorOut.isRunning()) {
                mAnimatorOut.end();
                mAnimatorOut.cancel();
            }
            // mLastPosition is -1 right after setViewPager, so that first call only marks the new
            // child. getChildAt returns null for an index past the last child, and the null checks
            // skip it.
            if (mLastPosition >= 0) {
                View currIndicator = getChildAt(mLastPosition);
                if (currIndicator != null) {
                    currIndicator.setBackgroundResource(mIndicatorNormalBgRsId);
                    if (!isNoAnimator) {
                        mAnimatorIn.setTarget(currIndicator);
                        mAnimatorIn.start();
                    }
                }
            }

            View selectIndicator = getChildAt(position);
            if (selectIndicator != null) {
                selectIndicator.setBackgroundResource(mIndicatorSelectBgRsId);
                if (!isNoAnimator) {
                    mAnimatorOut.setTarget(selectIndicator);
                    mAnimatorOut.start();
                }
            }

            // Remembered so the next selection can restore this child to the normal drawable.
            mLastPosition = position;
        }
    };

    /*
     * constructors
     */

    public CustomIndicator(Context context) {
        this(context, null);
    }

    public CustomIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * init some configure
     */
    private void init(Context context, AttributeSet attrs) {
        // Order matters: the typed array fills the fields that initIndicatorConfig then checks and
        // replaces with defaults.
        handleTypedArray(context, attrs);
        initIndicatorConfig(context);
    }


    private void handleTypedArray(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);
        // Missing dimensions read as 0 here and become 8 dp in initIndicatorConfig.
        mMargin = typedArray.getDimensionPixelOffset(R.styleable.CustomIndicator_indicator_margin, 0);
        mWidth = typedArray.getDimensionPixelOffset(R.styleable.CustomIndicator_indicator_width, 0);
        mHeight = typedArray.getDimensionPixelSize(R.styleable.CustomIndicator_indicator_height, 0);
        isNoBgLine = typedArray.getBoolean(R.styleable.CustomIndicator_indicator_is_no_background,false);
        if (!isNoBgLine){
            // A color attribute left out reads as 0, which initIndicatorConfig replaces with the
            // default line color.
            mLineColor = typedArray.getColor(R.styleable.CustomIndicator_indicator_background_line_color,0);
        }
        isNoAnimator = typedArray.getBoolean(R.styleable.CustomIndicator_indicator_is_no_animator, false);
        if (!isNoAnimator) {
            // Animator ids are read only when animation is enabled. A reverse id of 0 means the in
            // animator is built by running the out animator backwards.
            mAnimatorRsId = typedArray.getResourceId(R.styleable.CustomIndicator_indicator_animator,
                    R.anim.indicator_scale);
            mAnimatorReverseRsId = typedArray.getResourceId(R.styleable.CustomIndicator_indicator_animator_reverse, 0);
        }

        mIndicatorSelectBgRsId = typedArray.getResourceId(R.styleable.CustomIndicator_indicator_select_drawable,
                R.drawable.shape_indicator_select);
        mIndicatorNormalBgRsId = typedArray.getResourceId(R.styleable.CustomIndicator_indicator_normal_drawable,
                R.drawable.shape_indicator_normal);

        // Any value other than the two LinearLayout constants, including -1 when the attribute is
        // absent, falls back to horizontal.
        int orientationTypedArray = typedArray.getInt(R.styleable.CustomIndicator_indicator_orientation, -1);
        switch (orientationTypedArray) {
            case LinearLayout.HORIZONTAL:
                setOrientation(LinearLayout.HORIZONTAL);
                break;
            case LinearLayout.VERTICAL:
                setOrientation(LinearLayout.VERTICAL);
                break;
            default:
                setOrientation(HORIZONTAL);
                break;
        }

        int gravity = typedArray.getInt(R.styleable.CustomIndicator_indicator_gravity, -1);
        // An absent gravity attribute reads as -1 and becomes centered.
        if (gravity < 0) {
            gravity = Gravity.CENTER;
        }
        setGravity(gravity);

        // Recycled only after every value has been read, since the array cannot be used
        // afterwards.
        typedArray.recycle();
    }

    private void initIndicatorConfig(Context c) {
        // Non-positive sizes become 8 dp each, so margin, width and height share the same
        // fallback.
        mMargin = mMargin <= 0 ? MUtil.dp2px(c, DEFAULT_INDICATOR_WIDTH) : mMargin;
        mWidth = mWidth <= 0 ? MUtil.dp2px(c, DEFAULT_INDICATOR_WIDTH) : mWidth;
        mHeight = mHeight <= 0 ? MUtil.dp2px(c, DEFAULT_INDICATOR_WIDTH) : mHeight;
        // A stored color of 0 (fully transparent) cannot be kept; it is swapped for the default
        // line color.
        mLineColor = mLineColor == 0 ? 0xff6900ff : mLineColor;
        if (!isNoAnimator) {
            mAnimatorRsId = mAnimatorRsId == 0 ? R.anim.indicator_scale : mAnimatorRsId;

            // The normal and immediate animators are separate inflations, so setting duration 0 on
            // one leaves the other's duration unchanged; the out pair works the same way.
            mAnimatorIn = createAnimationIn(c);
            mImmediateAnimatorIn = createAnimationIn(c);
            mImmediateAnimatorIn.setDuration(0);

            mAnimatorOut = AnimatorInflater.loadAnimator(c, mAnimatorRsId);
            mImmediateAnimatorOut = AnimatorInflater.loadAnimator(c, mAnimatorRsId);
            mImmediateAnimatorOut.setDuration(0);

        }
    }

    /**
     * When animator reverse resource is not set, use reverse interpolator to reverse default
     * animator.
     *
     * @param c
     * @return the animation which play in.
     */
    private Animator createAnimationIn(Context c) {
        Animator animatorIn;
        // With the reverse interpolator, at 0.25 of the duration the animator is evaluated at
        // 0.75, so it runs from its end values back to its start values.
        if (mAnimatorReverseRsId == 0) {
            animatorIn = AnimatorInflater.loadAnimator(c, mAnimatorRsId);
            animatorIn.setInterpolator(new ReverseInterpolator());
        } else {
            animatorIn = AnimatorInflater.loadAnimator(c, mAnimatorReverseRsId);
        }

        return animatorIn;
    }

    /**
     * create indicator views
     */
    private void createIndicatorViews() {
        removeAllViews();
        // Precondition: the pager's adapter is non-null; setViewPager checks this before calling.
        int num = mViewPager.getAdapter().getCount();
        // With zero pages, all children are removed and no background line is set.
        if (num > 0) {
            int currItemIndex = mViewPager.getCurrentItem();
            int orientation = getOrientation();

            for (int i = 0; i < num; i++) {
                // The child for the current item gets the selected drawable and the out animator;
                // every other child gets the normal drawable and the in animator.
                if (currItemIndex == i) {
                    addIndicator(orientation, mIndicatorSelectBgRsId, mImmediateAnimatorOut);
                } else {
                    addIndicator(orientation, mIndicatorNormalBgRsId, mImmediateAnimatorIn);
                }
            }
            createBackgroundLine();
        }
    }

    /**
     * add an indicator
     *
     * @param orientation        LinearLayout orientation
     * @param bgDrawableRsId     indicator drawable resource id
     * @param startValueAnimator prepare for starting animator
     */
    private void addIndicator(int orientation, int bgDrawableRsId, Animator startValueAnimator) {
        // isNoAnimator is tested first because the animators are null when animation is disabled.
        // One zero-duration animator is shared by all children, so any run still in progress is
        // ended before it is pointed at the new child.
        if (!isNoAnimator && startValueAnimator.isRunning()) {
            startValueAnimator.end();
            startValueAnimator.cancel();
        }

        View indicator = new View(getContext());
        indicator.setBackgroundResource(bgDrawableRsId);
        // addView with an explicit width and height gives the child LinearLayout.LayoutParams,
        // which the cast below relies on.
        addView(indicator, mWidth, mHeight);
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        // Margins are applied only along the layout direction: left and right for a row, top and
        // bottom for a column.
        if (orientation == LinearLayout.HORIZONTAL) {
            lp.leftMargin = (int) mMargin;
            lp.rightMargin = (int) mMargin;
        } else {
            lp.topMargin = (int) mMargin;
            lp.bottomMargin = (int) mMargin;
        }
        indicator.setLayoutParams(lp);

        if (!isNoAnimator) {
            startValueAnimator.setTarget(indicator);
            startValueAnimator.start();
        }
    }



    /**
     * Called only after the children are built, and it does nothing when the background line is
     * turned off.
     */
    private void createBackgroundLine() {
        if (!isNoBgLine){
            Drawable bgDrawable = new Drawable() {
                @Override
                public int getOpacity() {
                    return 0;
                }

                @Override
                public void setAlpha(int alpha) {

                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {
                }

                @Override
                public void draw(@NonNull Canvas canvas) {

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(mLineColor);
                    // drawLine uses the stroke width whatever the style, so the line is 1 dp
                    // thick.
                    paint.setStrokeWidth(MUtil.dp2px(getContext(),1));


                    // The line runs at half the view height, from one margin plus half a child
                    // width in from the left edge to the same distance in from the right. With
                    // width 200, margin 16 and child width 16, x runs from 24 to 176. The line is
                    // horizontal even when the orientation is vertical.
                    canvas.drawLine(mMargin + mWidth/2, getHeight()/2,
                                    getWidth() - mMargin - mWidth/2, getHeight()/2,
                            paint);


                }
            };
            setBackgroundDrawable(bgDrawable);
        }
    }



    /**
     * When set the view pager, create indicator views and set page change listener to
     * control indicator animation.
     *
     * @param viewPager view pager
     */
    public void setViewPager(ViewPager viewPager) {
        // The pager is stored even when the early return below is taken.
        mViewPager = viewPager;

        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }

        // Resetting to -1 keeps the listener from restyling a child index left over from a
        // previous pager.
        mLastPosition = -1;
        createIndicatorViews();

        // Removing before adding keeps a single registration when setViewPager is called again
        // with the same pager.
        mViewPager.removeOnPageChangeListener(indicatorPageChangerListener);
        mViewPager.addOnPageChangeListener(indicatorPageChangerListener);


        // Running the listener by hand marks the current item at once, since adding a listener
        // does not report the page already selected.
        indicatorPageChangerListener.onPageSelected(mViewPager.getCurrentItem());
    }

    private class ReverseInterpolator implements Interpolator {

        /**
         * Maps the fraction t to 1 - t, so 0 becomes 1 and 0.3 becomes 0.7; abs keeps the result
         * non-negative for inputs above 1.
         */
        @Override
        public float getInterpolation(float input) {
            return Math.abs(1.0f - input);
        }
    }


}
