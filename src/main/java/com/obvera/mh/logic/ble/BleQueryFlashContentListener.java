/*
 * Callback that receives a page ID from a flash content query.
 */
package com.obvera.mh.logic.ble;

public interface BleQueryFlashContentListener {
    void onQueryFlashContentListener(int pageId);
}
