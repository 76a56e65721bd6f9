/*
 * Single-line rename field, limited to 10 characters, with a trailing icon. The icon switches from
 * a rename icon to a confirm icon once the text is edited. A text watcher sets contentChange and
 * refreshes the icon, and resetContentChange restores the rename icon. While the text is changed,
 * a touch-down on the trailing icon goes to the registered listener instead of normal editing.
 */
package com.obvera.mh.view.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obvera.mh.R;
import com.obvera.mh.util.MUtil;

public class RenameEditText extends EditText {

    private DrawableRightListener mRightListener;
    private Drawable normalDrawable;
    private Drawable confirmDrawable;
    /**
     * Becomes true on any text change after the watcher is registered, including setText calls.
     * Only resetContentChange clears it.
     */
    private boolean contentChange;

    public RenameEditText(Context context) {
        this(context, null);
    }

    public RenameEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenameEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.shape_device_rename_bg);
        setCursorVisible(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setMaxLines(1);
        setPadding(MUtil.dp2px(context,20),0,0,0);
        // setFilters replaces the whole filter array, so this 10-character limit takes the place
        // of any filters set earlier.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        initView();
    }

    private void initView() {

        int expandWidth = MUtil.dp2px(getContext(), 3);


        normalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_device_rename);
        // setCompoundDrawables draws using the bounds already set, so bounds are required here.
        // Shifting them by expandWidth moves the icon 3dp toward the start of the view and keeps
        // its intrinsic size.
        normalDrawable.setBounds(-expandWidth, 0, normalDrawable.getIntrinsicWidth() - expandWidth, normalDrawable.getIntrinsicHeight());

        confirmDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_device_rename_confirm);
        confirmDrawable.setBounds(-expandWidth, 0, confirmDrawable.getIntrinsicWidth() - expandWidth, confirmDrawable.getIntrinsicHeight());


        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contentChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the confirm icon appears as soon as the first
                // character changes.
                setDrawable();
            }
        });


        // contentChange is still false here, so the view starts with the rename icon.
        setDrawable();
    }

    private void setDrawable() {

        // From API 17 the relative variant places the icon in the end slot, which follows layout
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            setCompoundDrawablesRelative(null, null, contentChange ? confirmDrawable : normalDrawable, null);

        } else {
            setCompoundDrawables(null, null, contentChange ? confirmDrawable : normalDrawable, null);
        }

    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        mRightListener = listener;
    }

    public void resetContentChange() {
        contentChange = false;
        setDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        setCursorVisible(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 判断触摸为右侧drawable
                if (mRightListener != null && contentChange) {
                    Drawable drawableRight = getCompoundDrawables()[2];
                    // Hit test on the icon width alone: a 300px-wide view with a 48px-wide icon
                    // accepts x from 252 upward.
                    if (drawableRight != null && event.getX() >= (getWidth() - drawableRight.getBounds().width())) {
                        mRightListener.onDrawableRightClick(this);
                        // Returning false on the down event tells the view system this gesture is
                        // not handled, so no editing or focus handling runs for it.
                        return false;
                    }
                }
            // A down event that misses the icon falls through to here and is passed to the normal
            // EditText handling.
            default:
                break;
        }

        return super.onTouchEvent(event);

    }


    /**
     * 事件回调监听
     */
    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

}
