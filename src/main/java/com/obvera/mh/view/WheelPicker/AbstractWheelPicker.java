package com.obvera.mh.view.WheelPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the wheel pickers with the IWheelPicker API.
 */
public abstract class AbstractWheelPicker extends View implements IWheelPicker {

    public interface OnWheelChangeListener {
    }

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
