/*
 * Three-stop slider: a knob image is dragged along a background bar, then slides to the nearest of
 * three stops and reports level 1, 2 or 3. The first measure takes both sizes from the images'
 * intrinsic drawable sizes and fixes the three stop offsets. A drag moves the knob by raw finger
 * deltas. On release a level is chosen from the knob's centre and a 200 ms animation carries the
 * knob to that stop. seekLevel jumps straight to a stop, with no animation and no callback.
 * onLayout puts the knob at the stop for mLevel, so any relayout snaps it back to the current
 * level.
 */
package com.obvera.mh.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.obvera.mh.R;

public class LightSeekBar extends AbsViewGroup implements View.OnTouchListener, ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = LightSeekBar.class.getSimpleName();

    //档位位置
    private int mLeftPosition;

    /**
     * Offset of the third stop, mViewWidth - mBtnWidth, where the knob's right edge meets the
     * view's right edge.
     */
    private int mRightPosition;

    /**
     * Offset of the second stop, which centres the knob; with a 40 px knob and a 200 px bar the
     * view is 240 wide and this is 120 - 20 = 100.
     */
    private int mMiddlePosition;

    //背景图宽
    private int mBgBarWidth;
    //背景图高
    private int mBgBarHeight;
    //按钮图宽
    private int mBtnWidth;
    //按钮图高
    private int mBtnHeight;

    private ImageView mBgBarView;
    private ImageView mBtnView;

    private LevelChangeListener mLevelChangeListener;

    private ValueAnimator mValueAnim;

    /**
     * Raw screen x of the previous touch event, refreshed after every move so each ACTION_MOVE
     * shifts the knob by the increment only.
     */
    private int mLastX;

    /**
     * Knob left edge as last set by a drag, seekLevel or onLayout; the snap animation starts from
     * it, and animation frames do not update it.
     */
    private int mBtnCurrentLeft;

    /**
     * Stop offset picked by computeBtnTargetPosition or seekLevel, used as the animation's end
     * value.
     */
    private int mBtnTargetLeft;

    private Rect mBgBarRect;

    private Rect mBtnRect;

    /**
     * Current stop, 1 to 3, starting at the left stop; onLayout positions the knob from it.
     */
    private int mLevel = 1;

    public interface LevelChangeListener {
        void onLevelChange(int level);
    }

    public LightSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightSeekBar(Context context) {
        this(context, null);
    }

    @Override
    public void initView(Context context) {
        // The layout is inflated straight into this group, so it must hold both ImageViews with
        // these ids; only the knob gets the touch listener.
        LayoutInflater.from(context).inflate(R.layout.light_seekbar_view, this);
        mBtnView = (ImageView) findViewById(R.id.btn_view);
        mBgBarView = (ImageView) findViewById(R.id.bg_bar_view);
        mBtnView.setOnTouchListener(this);
    }

    @Override
    public void initSize(Context context) {
    }

    @Override
    public void initPadding(Context context) {
    }

    @Override
    public void initRect(Context context) {
        mBtnRect = new Rect();
        mBgBarRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are worked out only while a stored dimension is still 0; once both are non-zero,
        // later passes reuse them and ignore the measure specs.
        if (mViewWidth == 0 || mViewHeight == 0) {
            computeBtnSize();
            computeBgBarSize();
            computeBtnRect();
            computeBgBarRect();
            mViewHeight = mBtnHeight;
            // The bar starts half a knob in from the left, so this width lets the knob's centre
            // travel exactly the bar's length; the height is the knob's, with the bar centred in
            // it.
            mViewWidth = mBtnWidth + mBgBarWidth;

            mLeftPosition = 0;

            mMiddlePosition = mViewWidth / 2 - mBtnWidth / 2;

            mRightPosition = mViewWidth - mBtnWidth;
        }
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mBgBarView.layout(mBgBarRect.left, mBgBarRect.top, mBgBarRect.right, mBgBarRect.bottom);
        // Level 3 maps to the right stop, 2 to the middle and any other value to the left.
        int btnLeft = mLevel == 3 ? mRightPosition : (mLevel == 2 ? mMiddlePosition : mLeftPosition);
        mBtnCurrentLeft = btnLeft;
        mBtnView.layout(btnLeft, mBtnRect.top, btnLeft + mBtnWidth, mBtnRect.bottom);
    }


    private void computeBtnSize() {
        Drawable drawable = mBtnView.getDrawable();
        if (drawable != null) {
            mBtnWidth = drawable.getIntrinsicWidth();
            mBtnHeight = drawable.getIntrinsicHeight();
        }
    }

    private void computeBgBarSize() {
        Drawable drawable = mBgBarView.getDrawable();
        if (drawable != null) {
            mBgBarWidth = drawable.getIntrinsicWidth();
            mBgBarHeight = drawable.getIntrinsicHeight();
        }
    }

    private void computeBtnRect() {
        mBtnRect.left = 0;
        mBtnRect.right = mBtnRect.left + mBtnWidth;
        mBtnRect.top = 0;
        mBtnRect.bottom = mBtnRect.top + mBtnHeight;
    }

    private void computeBgBarRect() {
        mBgBarRect.left = mBtnWidth / 2;
        mBgBarRect.right = mBgBarRect.left + mBgBarWidth;
        // Centres the bar vertically within the knob's height; a bar taller than the knob gives a
        // negative top.
        mBgBarRect.top = (mBtnHeight - mBgBarHeight) / 2;
        mBgBarRect.bottom = mBgBarRect.top + mBgBarHeight;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (isEnabled()) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps ancestors from intercepting the gesture while the knob is being
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mLastX = (int) motionEvent.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen x is used because the knob moves under the finger, so its
                    // view-local x would shift with every layout.
                    int dx = (int) motionEvent.getRawX() - mLastX;

                    int left = view.getLeft() + dx;
                    int top = mBtnRect.top;
                    int right = view.getRight() + dx;
                    int bottom = mBtnRect.bottom;

                    // Clamps the knob to 0..mViewWidth while keeping its width, so it cannot be
                    // dragged outside the view.
                    if (left < 0) {
                        left = 0;
                        right = left + view.getWidth();
                    }
                    if (right > mViewWidth) {
                        right = mViewWidth;
                        left = right - view.getWidth();
                    }
                    mBtnCurrentLeft = left;
                    view.layout(left, top, right, bottom);
                    mLastX = (int) motionEvent.getRawX();

                    break;
                case MotionEvent.ACTION_UP:
                    // The level is decided, and the listener told, before the snap animation
                    // starts.
                    computeBtnTargetPosition();
                    startBtnAnimation();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    computeBtnTargetPosition();
                    startBtnAnimation();
                    break;
            }
        }
        return false;
    }

    /**
     * 计算按钮目标位置
     */
    private void computeBtnTargetPosition() {
        // Compares the knob's centre with thirds of the view width: for width 240 and knob 40 the
        // centre runs 20 to 220, below 80 gives level 1, 80 to 160 inclusive gives 2, above gives
        // 3; mViewWidth / 3 * 2 divides first, so 240 / 3 * 2 = 160.
        if (mBtnCurrentLeft + mBtnWidth / 2 < mViewWidth / 3) {
            mBtnTargetLeft = mLeftPosition;
            setLevel(1);
        } else if (mBtnCurrentLeft + mBtnWidth / 2 <= mViewWidth / 3 * 2) {
            mBtnTargetLeft = mMiddlePosition;
            setLevel(2);
        } else {
            mBtnTargetLeft = mRightPosition;
            setLevel(3);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // ofInt animators produce Integer values, unboxed here to the knob's new left edge.
        int position = (int) animation.getAnimatedValue();
        int combineRight = position + mBtnWidth;
        mBtnView.layout(position, mBtnRect.top, combineRight, mBtnRect.bottom);
    }

    public void startBtnAnimation() {
        // Cancelling the earlier animation first keeps its frames from laying out the knob over
        // the new one.
        if (mValueAnim != null) {
            mValueAnim.cancel();
        }
        mValueAnim = ValueAnimator.ofInt(mBtnCurrentLeft, mBtnTargetLeft);
        mValueAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mValueAnim.setDuration(200);
        mValueAnim.addUpdateListener(this);
        mValueAnim.start();
    }

    private void setLevel(int level) {
        if (mLevel != level) {
            mLevel = level;
            // The listener is used without a null check, so setOnLevelChangeListener must be
            // called before any drag can change the level.
            mLevelChangeListener.onLevelChange(level);
        }
    }

    /**
     * 移动到指定档位
     *
     * @param level 要移动到的档位
     */
    public void seekLevel(int level) {
        // Values other than 1 to 3 keep the previous target and level. The button is placed
        // directly, with no animation; mLevel follows it, and the listener is not called.
        if (level == 1) {
            mBtnTargetLeft = mLeftPosition;
            mLevel = level;
        } else if (level == 2) {
            mBtnTargetLeft = mMiddlePosition;
            mLevel = level;
        } else if (level == 3) {
            mBtnTargetLeft = mRightPosition;
            mLevel = level;
        }
        // Syncs the start point so a later snap animation begins from this stop.
        mBtnCurrentLeft = mBtnTargetLeft;
        mBtnView.layout(mBtnTargetLeft, mBtnRect.top, mBtnTargetLeft + mBtnWidth, mBtnRect.bottom);
    }

    public void setOnLevelChangeListener(LevelChangeListener listener) {
        this.mLevelChangeListener = listener;
    }
}
