/*
 * Base for full-width bottom popups. show asks the subclass for its content, puts it under an OK
 * button aligned to the end, sets that as the window content and shows it at the bottom of the
 * parent's window. Because the content is rebuilt on every show, each opening calls
 * initContentView again. Confirm dismisses the popup first and then calls the listener, if one is
 * set.
 */
package com.obvera.mh.view.WheelPicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obvera.mh.R;

/**
 * Bottom popup: a confirm button over the content view that the subclass builds in
 * initContentView. Confirm closes the popup and tells the listener.
 */
public abstract class CommonPopup extends PopupWindow {

    /**
     * Context from the constructor, kept so that subclasses can build their views with it.
     */
    protected Context c;

    private OnConfirmListener mOnConfirmListener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public CommonPopup(Context context) {
        super(context);
        c = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable: the popup takes key input, and touches outside it close
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.chart_bg_color)));
    }

    protected abstract View initContentView();

    protected void setContentViewAfter(View contentView) {
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        Button confirmView = new Button(c);
        confirmView.setText(android.R.string.ok);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm();
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // END gravity puts the button at the trailing edge, which is the right side in
        // left-to-right layouts.
        lp.gravity = Gravity.END;
        root.addView(confirmView, lp);
        root.addView(contentView);
        setContentView(root);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
    }

    /**
     * Builds the content and shows the popup at the bottom of parent's window.
     */
    public void show(View parent) {
        setContentViewAfter(initContentView());
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
