/*
 * Scrolls a list of strings vertically through mScrollY, a pixel offset at which item i sits
 * centred when mScrollY equals i times mItemHeight. Drags change mScrollY directly. On release a
 * Scroller flings it, the end point is snapped to a whole item, and mFlingRunnable steps it each
 * frame until select stores and reports the index. onMeasure and onDraw both derive their rows
 * from mItemHeight, set by setTextSize, and from mOffSet.
 */
package com.obvera.mh.view.WheelPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The selected item sits in the middle row with mOffSet rows shown
 * above and below it; a drag or fling ends on the nearest item, which then goes to the listener.
 * Setting the list or the selection from code reports it too, with isUserScroll false.
 */
public class WheelView extends View {

    private List<String> mItemList = new ArrayList<>();
    /**
     * Stays -1 until a list with at least one item has had a selection made.
     */
    private int mSelectedIndex = -1;
    private int mOffSet = 1;

    private int mTextSize;
    private int mSelectedTextSize;
    private int mTextColor = 0xff999999;
    private int mSelectedTextColor = 0xff333333;
    private int mMaskColor = 0x20000000;
    private boolean mMaskVisible = true;

    private int mItemHeight;
    /**
     * Scroll offset in pixels, kept between 0 and getMaxScrollY by scrollWheelTo and by the fling
     * clamp.
     */
    private float mScrollY;
    private float mLastY;
    /**
     * Cleared by select and by a new touch, so a queued fling frame stops without moving the
     * wheel.
     */
    private boolean mFlinging;

    private Paint mTextPaint;
    private Paint mMaskPaint;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private OnWheelViewListener mOnWheelViewListener;

    public interface OnWheelViewListener {
        void onSelected(boolean isUserScroll, int selectedIndex, String item);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mMaskPaint = new Paint();
        mScroller = new Scroller(context);
        setTextSize(16, 20);
    }

    /**
     * Sizes in sp, for the other rows and for the selected row.
     */
    public void setTextSize(int textSize, int selectedTextSize) {
        mTextSize = sp2px(textSize);
        mSelectedTextSize = sp2px(selectedTextSize);
        // Example: 20 sp at a scale of 2 gives 40 px text and 80 px rows; the offset is recomputed
        // so the selected item stays centred.
        mItemHeight = mSelectedTextSize * 2;
        mScrollY = Math.max(mSelectedIndex, 0) * mItemHeight;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int textColor, int selectedTextColor) {
        mTextColor = textColor;
        mSelectedTextColor = selectedTextColor;
        invalidate();
    }

    public void setOffSet(int offSet) {
        mOffSet = offSet;
        requestLayout();
    }

    public void setMaskColor(int maskColor) {
        mMaskColor = maskColor;
        invalidate();
    }

    public void setMaskVisible(boolean maskVisible) {
        mMaskVisible = maskVisible;
        invalidate();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mOnWheelViewListener = listener;
    }

    /**
     * Shows a copy of itemList with selectedItem selected (the first item if it isn't there).
     */
    public void setItemList(List<String> itemList, String selectedItem) {
        mItemList = new ArrayList<>(itemList);
        // Resetting first means an empty list leaves the selection at -1, because select returns
        // before storing an index past the end.
        mSelectedIndex = -1;
        requestLayout();
        setSelectedItem(selectedItem);
    }

    public void setSelectedItem(String item) {
        // An item that is not in the list (indexOf gives -1) selects index 0.
        select(Math.max(mItemList.indexOf(item), 0), false);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    private void select(int index, boolean isUserScroll) {
        mScroller.forceFinished(true);
        mFlinging = false;
        // The wheel moves before the range check, so an out-of-range index still scrolls but is
        // neither stored nor reported.
        mScrollY = index * mItemHeight;
        invalidate();
        if (index >= mItemList.size()) {
            return;
        }
        mSelectedIndex = index;
        if (mOnWheelViewListener != null) {
            mOnWheelViewListener.onSelected(isUserScroll, index, mItemList.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mTextPaint.setTextSize(mSelectedTextSize);
        float textWidth = 0;
        for (String item : mItemList) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(item));
        }
        // The width is the widest item at the selected size, plus one selected text size of margin
        // on each side.
        int width = (int) textWidth + mSelectedTextSize * 2 + getPaddingLeft() + getPaddingRight();
        // Example: offset 1 and 80 px rows give three rows, which is 240 px plus padding.
        int height = mItemHeight * (mOffSet * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        if (mMaskVisible) {
            mMaskPaint.setColor(mMaskColor);
            canvas.drawRect(0, centerY - mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mMaskPaint);
        }
        // Example: mScrollY 100 with 80 px rows rounds 1.25 to row 1, which is drawn as selected.
        int centerIndex = Math.round(mScrollY / mItemHeight);
        // One extra row is drawn on each side so that a row sliding in at the edge shows during a
        // scroll.
        for (int i = centerIndex - mOffSet - 1; i <= centerIndex + mOffSet + 1; i++) {
            if (i < 0 || i >= mItemList.size()) {
                continue;
            }
            boolean selected = i == centerIndex;
            mTextPaint.setTextSize(selected ? mSelectedTextSize : mTextSize);
            mTextPaint.setColor(selected ? mSelectedTextColor : mTextColor);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Row i sits i rows below the centre, shifted up by the scroll; subtracting half of
            // ascent plus descent moves the baseline so the middle of the text lands on the row's
            // centre.
            float y = centerY + i * mItemHeight - mScrollY - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mItemList.get(i), getWidth() / 2f, y, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItemList.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mFlinging = false;
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises mScrollY, which brings later items towards the
                // centre.
                scrollWheelTo(mScrollY + mLastY - event.getY());
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second; it is negated for the fling because the
                // content scrolls against the finger's direction.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mScroller.fling(0, (int) mScrollY, 0, -velocityY, 0, 0, 0, getMaxScrollY());
                // 落点对齐到最近的一项
                int target = Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight;
                // Example with 80 px rows: a fling ending at 130 rounds 1.625 to 2 and settles at
                // 160, which is then clamped to the list's range.
                mScroller.setFinalY(Math.min(Math.max(target, 0), getMaxScrollY()));
                mFlinging = true;
                postOnAnimation(mFlingRunnable);
                break;
        }
        return true;
    }

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mFlinging) {
                return;
            }
            if (mScroller.computeScrollOffset()) {
                scrollWheelTo(mScroller.getCurrY());
                postOnAnimation(this);
            } else {
                // Only a finished fling reports isUserScroll true; the end position is a whole
                // row, so rounding gives its index.
                select(Math.round(mScrollY / mItemHeight), true);
            }
        }
    };

    private void scrollWheelTo(float y) {
        mScrollY = Math.min(Math.max(y, 0), getMaxScrollY());
        invalidate();
    }

    private int getMaxScrollY() {
        // The scroll at which the last item is centred; it is 0 for an empty list.
        return Math.max(mItemList.size() - 1, 0) * mItemHeight;
    }

    private int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
