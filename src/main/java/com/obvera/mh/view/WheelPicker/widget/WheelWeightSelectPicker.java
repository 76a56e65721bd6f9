/*
 * A WeightPickView subclass that adds nothing of its own. Both constructors pass straight to the
 * parent, so the wheels, the unit switching and the listener reports all come from WeightPickView.
 */
package com.obvera.mh.view.WheelPicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvera.mh.view.pickView.weightPickView.WeightPickView;

/**
 * The wheel weight picker: the same picker as WeightPickView.
 */
public class WheelWeightSelectPicker extends WeightPickView {

    public WheelWeightSelectPicker(Context context) {
        super(context);
    }

    public WheelWeightSelectPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
