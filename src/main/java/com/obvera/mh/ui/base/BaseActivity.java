/*
 * Registers each screen with ActivityCollector for its lifetime and routes title-bar clicks. The
 * back view finishes the activity unless self_control_back is set. The right view, and any other
 * view using this listener, reaches the OnClick hook. Subclasses supply the layout, the title and
 * three set-up hooks, which run only after the title bar is wired.
 */
package com.obvera.mh.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.util.ActivityCollector;

/**
 * Base of the app's screens. onCreate sets the content view, binds the title bar, then calls
 * initView, setViewListener and initActivity in that order. The title bar is optional: a layout
 * without one leaves backView and rightView null.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Always this activity, set in onCreate before any hook runs.
     */
    protected Activity context;
    /**
     * The bundle passed to onCreate, null on a first launch, kept for hooks that run later.
     */
    protected Bundle savedInstanceState;
    //标题栏返回按钮
    protected View backView;
    //标题栏右侧按钮
    protected TextView rightView;
    //为true时返回按钮交给子类的OnClick处理
    protected boolean self_control_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        context = this;
        ActivityCollector.add(this);

        // The layout must be set before initTitleBar, whose findViewById calls would otherwise
        // return null.
        setContentView(getLayoutId());
        initTitleBar();

        // Hooks run after the title bar is bound, so they may replace or hide backView and
        // rightView.
        initView();
        setViewListener();
        initActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.remove(this);
    }

    protected abstract int getLayoutId();

    /**
     * 标题，null时保留布局中的文字
     */
    protected abstract String getTitleName();

    protected abstract void initView();

    protected abstract void setViewListener();

    protected abstract void initActivity();

    protected void OnClick(View v) {
    }

    @Override
    public void onClick(View v) {
        // Both conditions are needed: with self_control_back true, the back click goes to OnClick
        // like any other click.
        if (v.getId() == R.id.iv_act_back && !self_control_back) {
            finish();
        } else {
            OnClick(v);
        }
    }

    /**
     * Pass true before the user can press the back view to receive its clicks in OnClick instead
     * of finishing.
     */
    protected void setControlBackView(boolean selfControlBack) {
        self_control_back = selfControlBack;
    }

    private void initTitleBar() {
        backView = findViewById(R.id.iv_act_back);
        rightView = (TextView) findViewById(R.id.tv_act_right);
        TextView titleView = (TextView) findViewById(R.id.tv_act_title);
        String title = getTitleName();
        // Layouts without a tv_act_title view ignore the title.
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
        // Missing back or right views are skipped, leaving those fields null for subclasses to
        // check.
        if (backView != null) {
            backView.setOnClickListener(this);
        }
        if (rightView != null) {
            rightView.setOnClickListener(this);
        }
    }
}
