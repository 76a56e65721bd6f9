/*
 * Callbacks for the outcome of uploading a location, with no payload.
 */
package com.obvera.mh.ui.interfaces;

public interface ITabsView {

    void showUploadLocationSucceed();

    void showUploadLocationFailed();
}
