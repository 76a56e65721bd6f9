/*
 * Swipe-to-reveal row: child 1 is the front content filling the view, child 0 is a menu laid out
 * past the right edge, and dragging left scrolls the content to reveal it. onTouchEvent tracks the
 * drag, clamps the scroll between 0 and the menu width, and on release snaps open or closed
 * through the Scroller, whose frames computeScroll applies. A release with little movement is
 * reported to the click listener as a tap. haveShowRight records whether the menu is open; at
 * least two children are needed, and onMeasure must run before touches because it captures
 * frontView.
 */
package com.obvera.mh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SwipeMenu extends ViewGroup {
    private Scroller scroller = new Scroller(getContext());
    /**
     * True once the menu has been snapped open; closeMenus clears it.
     */
    private boolean haveShowRight = false;
    private View frontView, backView;
    /**
     * When false, horizontal drags are consumed without scrolling.
     */
    private boolean isCanSwipe=true;
    public interface onSwipeMenuClick{
        void onClick(SwipeMenu swipeMenu);
    }
    private onSwipeMenuClick swipeMenuClick;
    public void setSwipeMenuClick(onSwipeMenuClick swipeMenuClick){
        this.swipeMenuClick=swipeMenuClick;
    }

    public SwipeMenu(Context context) {
        this(context, null);
    }

    public SwipeMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public void setCanSwipe(boolean canSwipe){
        isCanSwipe=canSwipe;
    }
    public SwipeMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Collapses an open menu when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeMenus();
    }

    // Starts an animated horizontal scroll; computeScroll() drives the frames
    private void smoothScrollTo(int destX, int destY) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // Runs for 100 ms; destY is ignored, so the scroll is horizontal only.
        scroller.startScroll(scrollX, 0, delta, 0, 100);
        invalidate();
    }

    public void closeMenus() {
        if (haveShowRight) {
            smoothScrollTo(0, 0);
            haveShowRight = false;
            if (frontView != null) {
                frontView.setSelected(false);
            }
        }
    }

    public boolean isOpen() {
        return haveShowRight;
    }

    @Override
    public void computeScroll() {
        // While the Scroller has frames left, each draw moves to the next position and schedules
        // another draw.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private float startY = 0,startX=0;
    /**
     * downX and moved are in raw screen X; startX and startY are view-local and only compare
     * horizontal with vertical movement.
     */
    private int downX;
    private int moveX;
    private int moved;
    private int touchSlop;
    private boolean isSliding;
    private float movedX;
    private float movedY;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consume = false;
        // Events arriving during a snap animation are not consumed.
        if (scroller.isFinished()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps the parent from intercepting until the gesture turns out vertical or
                    // ends.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downX = (int) ev.getRawX();
                    frontView.setSelected(true);
                    startY=ev.getY();
                    startX=ev.getX();
                    isSliding=false;
                    moved = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    frontView.setSelected(false);
                    // Any open menu starts closing first; a long enough drag then replaces that
                    // animation with its own snap.
                    closeMenus();
                    // With a 180px menu the threshold is 30px; a release at scrollX 100 reaches
                    // half (90) and snaps open, one at 60 snaps shut.
                    if (Math.abs(moved) > getChildAt(0).getMeasuredWidth() / 6) {
                        if (getScrollX() >= getChildAt(0).getMeasuredWidth()/2) {
                            haveShowRight = true;
                            smoothScrollTo(getChildAt(0).getMeasuredWidth(), 0);
                        } else {
                            haveShowRight = false;
                            smoothScrollTo(0, 0);
                        }
                    }else{
                        // A short drag is a tap unless the finger moved vertically by more than
                        // the touch slop.
                        movedY=Math.abs(startY-ev.getY());
                        if (movedY>touchSlop) {
                            isSliding=true;
                        }
                        if (swipeMenuClick!=null&&!isSliding){
                            swipeMenuClick.onClick(this);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getRawX();
                    moved = moveX - downX;
                    if (!isCanSwipe) {
                        return true;
                    }
                    //右侧拉出按钮,再点击,先收缩按钮,不在本页面滑动
                    if (haveShowRight){
                        closeMenus();
                        return true;
                    }
                    movedX=Math.abs(startX-ev.getX());
                    movedY=Math.abs(startY-ev.getY());
                    // When vertical movement is at least as large, the parent may intercept again
                    // and this move does not scroll the row.
                    if (movedX<=movedY){
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    if (haveShowRight) {
                        moved = moved - getChildAt(0).getMeasuredWidth();
                    }
                    // A leftward drag makes moved negative, so scrollX turns positive and the
                    // content shifts left; the checks below clamp it to 0 through the menu width.
                    scrollTo(-moved, 0);
                    if (getScrollX() <= 0) {
                        scrollTo(0, 0);
                    } else if (getScrollX() >= getChildAt(0).getMeasuredWidth()) {
                        scrollTo(getChildAt(0).getMeasuredWidth(), 0);
                    }
                    break;
            }
            consume = true;
        }
        return consume;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Child params must be MarginLayoutParams because onMeasure and onLayout cast them to read
        // margins.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Width is the spec size in every mode; height is the front child's height plus its
        // vertical margins, so the menu never sets the row height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View childView=getChildAt(1);
        MarginLayoutParams layoutParams= (MarginLayoutParams) childView.getLayoutParams();
        int topMargin=layoutParams.topMargin;
        int bottomMargin=layoutParams.bottomMargin;
        int height = topMargin+bottomMargin+getChildAt(1).getMeasuredHeight();
        setMeasuredDimension(width, height);
        if (frontView == null) {
            frontView = getChildAt(1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams) child
                    .getLayoutParams();
            int cl = 0, ct = 0, cr = 0, cb = 0;
            int leftMargin = layoutParams.leftMargin;
            int topMargin = layoutParams.topMargin;
            int rightMargin = layoutParams.rightMargin;
            int bottomMargin = layoutParams.bottomMargin;
            // The front child fills the view minus its margins.
            if (i == 1) {
                cl = leftMargin;
                ct = topMargin;
                cr = (r - l) - rightMargin;
                cb = (b - t) - bottomMargin;
                child.layout(cl, ct, cr, cb);

            } else if (i == 0) {
                // The menu is laid out starting at this view's width, past the right edge, so it
                // stays hidden until the view scrolls.
                child.layout((r - l) + leftMargin, topMargin, (r - l) + (child.getMeasuredWidth()) - rightMargin, (b - t) - bottomMargin);
            }
        }
    }

}
