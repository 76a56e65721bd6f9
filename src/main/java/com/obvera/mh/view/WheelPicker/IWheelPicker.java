/*
 * Declares the calls a wheel picker supports: supplying string items, choosing the current index,
 * sizing spacing, item count and text, setting colours, a change listener, decoration and clearing
 * its cache.
 */
package com.obvera.mh.view.WheelPicker;

import java.util.List;

/**Interface defining the base API for a wheel picker
 */
public interface IWheelPicker {
    void setData(List<String> data);

    void setItemIndex(int index);

    void setItemSpace(int itemSpace);

    void setItemCount(int itemCount);

    void setTextSize(int textSize);

    void setTextColor(int textColor);

    void setCurrentTextColor(int currentTextColor);

    void setOnWheelChangeListener(AbstractWheelPicker.OnWheelChangeListener listener);

    void setWheelDecor(boolean resId, AbstractWheelDecor wheelDecor);

    void clearCache();
}
