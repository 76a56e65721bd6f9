/*
 * Holds one weight value with its unit, starting at 50 kg. The value wheel's callback stores the
 * new number and reports. The unit wheel's callback converts the value, then calls showValue,
 * which clamps the value to the unit's range and rebuilds the value wheel, and then reports.
 * setSelectValue follows the same clamp-then-report order.
 */
package com.obvera.mh.view.pickView.weightPickView;

import android.content.Context;
import android.util.AttributeSet;

import com.obvera.mh.view.WheelPicker.WheelView;
import com.obvera.mh.view.pickView.WheelRowView;

import java.util.Arrays;

/**
 * Weight wheels: a value (10 to 200 kg, or 20 to 440 ibs) and a unit wheel "kg" / "ibs".
 * Switching the unit converts the weight. Every change, and every setSelectValue, goes to the
 * listener with isFlux true for kg.
 */
public class WeightPickView extends WheelRowView {

    private static final String UNIT_KG = "kg";
    private static final String UNIT_LB = "ibs";
    /**
     * Pounds per kilogram, used in both directions of the conversion.
     */
    private static final float LB_PER_KG = 2.2046f;

    private WheelView mValueWheel;
    private WheelView mUnitWheel;

    private int mValue = 50;
    private boolean mIsKg = true;

    private WeightSelectListener mWeightSelectListener;

    public WeightPickView(Context context) {
        this(context, null);
    }

    public WeightPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValueWheel = addWheel(context);
        mUnitWheel = addWheel(context);
        mUnitWheel.setItemList(Arrays.asList(UNIT_KG, UNIT_LB), UNIT_KG);
        showValue();
        mValueWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                mValue = Integer.parseInt(item);
                report();
            }
        });
        mUnitWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                boolean isKg = UNIT_KG.equals(item);
                if (isKg == mIsKg) {
                    return;
                }
                // Rounds to whole units. For example, 50 kg becomes 110.23, which is 110 lb; 110
                // lb divided by 2.2046 is 49.9, which rounds back to 50 kg.
                mValue = Math.round(isKg ? mValue / LB_PER_KG : mValue * LB_PER_KG);
                mIsKg = isKg;
                showValue();
                report();
            }
        });
    }

    /**
     * Stores the one listener that report() calls. Passing null stops the reports.
     */
    public void setHeightSelectListener(WeightSelectListener weightSelectListener) {
        mWeightSelectListener = weightSelectListener;
    }

    public void setSelectValue(int value, boolean isKg) {
        mValue = value;
        mIsKg = isKg;
        // The value is not range-checked here; showValue clamps it before report.
        mUnitWheel.setSelectedItem(isKg ? UNIT_KG : UNIT_LB);
        showValue();
        report();
    }

    /**
     * The value with its unit, e.g. "50kg".
     */
    public String getWeight() {
        // Concatenates the number and the unit string; 110 in pounds gives "110ibs".
        return mValue + getUnit();
    }

    private String getUnit() {
        return mIsKg ? UNIT_KG : UNIT_LB;
    }

    private void showValue() {
        // The range is 10 to 200 in kg and 20 to 440 otherwise. For example, 5 kg is shown and
        // reported as 10.
        int min = mIsKg ? 10 : 20;
        int max = mIsKg ? 200 : 440;
        mValue = Math.min(Math.max(mValue, min), max);
        mValueWheel.setItemList(numbers(min, max, "%d"), String.valueOf(mValue));
    }

    private void report() {
        if (mWeightSelectListener != null) {
            // Sends the value as a decimal string, then the unit string, then the kg flag.
            mWeightSelectListener.onWeightSelectedListener(String.valueOf(mValue), getUnit(), mIsKg);
        }
    }
}
