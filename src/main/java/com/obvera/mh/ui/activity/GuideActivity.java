/*
 * A web-based guide screen that reuses X5WebActivity, supplying only its own layout and title.
 */
package com.obvera.mh.ui.activity;

import com.obvera.mh.R;

public class GuideActivity extends X5WebActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_demo_view;
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.text_guide);
    }
}
