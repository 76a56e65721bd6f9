package com.obvera.mh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Base of the custom view groups. The four init hooks run once the view has been inflated, so a
 * subclass can keep its attributes in its own constructor and use them in the hooks.
 */
public abstract class AbsViewGroup extends ViewGroup {

    protected int mViewWidth;
    protected int mViewHeight;

    public AbsViewGroup(Context context) {
        super(context);
    }

    public AbsViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        initView(context);
        initSize(context);
        initPadding(context);
        initRect(context);
    }

    public abstract void initView(Context context);

    public abstract void initSize(Context context);

    public abstract void initPadding(Context context);

    public abstract void initRect(Context context);
}
