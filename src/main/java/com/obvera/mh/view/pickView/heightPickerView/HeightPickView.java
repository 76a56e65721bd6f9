/*
 * Height is stored as mFirst and mSecond: centimetres, or feet and inches. mMetric holds the unit.
 * The value wheels' callbacks update their field and report. The unit wheel's callback converts
 * the height to the other unit first, then calls showValue, which clamps the values and rebuilds
 * the wheels, and then reports. In centimetres the second wheel is hidden. showValue always runs
 * before report, so the listener sees clamped values.
 */
package com.obvera.mh.view.pickView.heightPickerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obvera.mh.view.WheelPicker.WheelView;
import com.obvera.mh.view.pickView.WheelRowView;

import java.util.Arrays;

/**
 * Height wheels: centimetres (90 to 240), or feet (3 to 7) and inches (0 to 11), and a unit wheel
 * "cm" / "ft in". Switching the unit converts the height. Every change, and every setSelectValue,
 * goes to the listener.
 */
public class HeightPickView extends WheelRowView {

    private static final String UNIT_METRIC = "cm";
    private static final String UNIT_IMPERIAL = "ft in";

    private WheelView mFirstWheel;
    private WheelView mSecondWheel;
    private WheelView mUnitWheel;

    private int mFirst = 170;
    private int mSecond;
    private boolean mMetric = true;

    private HeightSelectListener mHeightSelectListener;

    public interface HeightSelectListener {
        void onHeightSelected(String height1, String height2, String unitsStr, boolean unitMetric);
    }

    public HeightPickView(Context context) {
        this(context, null);
    }

    public HeightPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFirstWheel = addWheel(context);
        mSecondWheel = addWheel(context);
        mUnitWheel = addWheel(context);
        mUnitWheel.setItemList(Arrays.asList(UNIT_METRIC, UNIT_IMPERIAL), UNIT_METRIC);
        // Fills the value wheels from the defaults: 170 cm, with the inches wheel hidden.
        showValue();
        mFirstWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                // In imperial mode this item is a count of feet, not centimetres.
                mFirst = Integer.parseInt(item);
                report();
            }
        });
        mSecondWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                mSecond = Integer.parseInt(item);
                report();
            }
        });
        mUnitWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                boolean metric = UNIT_METRIC.equals(item);
                // Returns early when the same unit is picked again, so an unchanged unit never
                // converts the height twice.
                if (metric == mMetric) {
                    return;
                }
                if (metric) {
                    // Feet and inches to centimetres: 5 ft 7 in is 67 in, times 2.54 gives 170.18,
                    // which rounds to 170.
                    mFirst = Math.round((mFirst * 12 + mSecond) * 2.54f);
                    mSecond = 0;
                } else {
                    // Centimetres to feet and inches: 170 / 2.54 = 66.93, which rounds to 67 in,
                    // giving 5 ft 7 in. So 170 cm survives a round trip.
                    int inches = Math.round(mFirst / 2.54f);
                    mFirst = inches / 12;
                    mSecond = inches % 12;
                }
                mMetric = metric;
                showValue();
                report();
            }
        });
    }

    public void setHeightSelectListener(HeightSelectListener heightSelectListener) {
        mHeightSelectListener = heightSelectListener;
    }

    /**
     * @param first  centimetres, or feet
     * @param second inches (ignored in centimetres)
     * @param metric true for centimetres
     */
    public void setSelectValue(int first, int second, boolean metric) {
        // No range check here; showValue clamps before report. In metric mode, mSecond is kept as
        // given and still passed to the listener.
        mFirst = first;
        mSecond = second;
        mMetric = metric;
        mUnitWheel.setSelectedItem(metric ? UNIT_METRIC : UNIT_IMPERIAL);
        showValue();
        report();
    }

    private void showValue() {
        if (mMetric) {
            // Clamps to the wheel's range, so 250 becomes 240 and 80 becomes 90.
            mFirst = Math.min(Math.max(mFirst, 90), 240);
            mFirstWheel.setItemList(numbers(90, 240, "%d"), String.valueOf(mFirst));
            mSecondWheel.setVisibility(View.GONE);
        } else {
            // Clamps after conversion. For example, 250 cm becomes 98 in, which is 8 ft 2 in, and
            // is shown as 7 ft 2 in.
            mFirst = Math.min(Math.max(mFirst, 3), 7);
            mSecond = Math.min(Math.max(mSecond, 0), 11);
            mFirstWheel.setItemList(numbers(3, 7, "%d"), String.valueOf(mFirst));
            mSecondWheel.setItemList(numbers(0, 11, "%d"), String.valueOf(mSecond));
            mSecondWheel.setVisibility(View.VISIBLE);
        }
    }

    private void report() {
        if (mHeightSelectListener != null) {
            // Both numbers go as decimal strings. After a switch to cm, height2 is "0".
            mHeightSelectListener.onHeightSelected(String.valueOf(mFirst), String.valueOf(mSecond),
                    mMetric ? UNIT_METRIC : UNIT_IMPERIAL, mMetric);
        }
    }
}
