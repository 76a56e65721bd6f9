/*
 * Callbacks that ManualDrawerLayout fires when opening or closing starts and when it finishes.
 */
package com.obvera.mh.view.drawer;

public interface OnDrawerListener {
    void onStartOpen(ManualDrawerLayout layout);
    void onOpen(ManualDrawerLayout layout);
    void onStartClose(ManualDrawerLayout layout);
    void onClose(ManualDrawerLayout layout);
}
