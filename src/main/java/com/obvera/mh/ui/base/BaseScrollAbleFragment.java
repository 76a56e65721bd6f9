/*
 * Fragment base that hands its root view to ScrollableHelper as the scrollable view, with an empty
 * overridable chart tip dialog hook.
 */
package com.obvera.mh.ui.base;

import android.view.View;

import com.obvera.mh.view.scrollVp.ScrollableHelper;

public abstract class BaseScrollAbleFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    @Override
    public View getScrollableView() {
        return rootView;
    }

    /***
     * 某些页面的自定义弹框
     */
    public void showChartTipDialog(String title, String content) {

    }
}
