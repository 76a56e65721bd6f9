package com.obvera.mh.ui.activity;

import android.view.View;

import com.obvera.mh.R;

/**
 * Web page for the agreement and feedback links. The title bar with its back button shows only
 * when "is_show_title_bar" is true.
 */
public class WebActivity extends X5WebActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initActivity() {
        boolean isShowTitleBar = getIntent().getBooleanExtra("is_show_title_bar", false);
        findViewById(R.id.title_bar_view).setVisibility(isShowTitleBar ? View.VISIBLE : View.GONE);
        super.initActivity();
    }
}
