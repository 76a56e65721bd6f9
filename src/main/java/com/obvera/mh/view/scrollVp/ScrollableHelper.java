package com.obvera.mh.view.scrollVp;

import android.view.View;

/**
 * Holds the contract of a page whose scrollable view a scrolling container asks for.
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }
}
