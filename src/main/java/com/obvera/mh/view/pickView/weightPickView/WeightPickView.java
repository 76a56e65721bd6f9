package com.obvera.mh.view.pickView.weightPickView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.obvera.mh.R;
import com.obvera.mh.view.WheelPicker.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Weight wheels: a value (10 to 200 kg, or 20 to 440 ibs) and a unit wheel "kg" / "ibs".
 * Switching the unit converts the weight. Every change, and every setSelectValue, goes to the
 * listener with isFlux true for kg.
 */
public class WeightPickView extends LinearLayout {

    private static final String UNIT_KG = "kg";
    private static final String UNIT_LB = "ibs";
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
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mValueWheel = addWheel(context);
        mUnitWheel = addWheel(context);
        List<String> unitList = new ArrayList<>();
        unitList.add(UNIT_KG);
        unitList.add(UNIT_LB);
        mUnitWheel.setItemList(unitList, UNIT_KG);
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
                mValue = Math.round(isKg ? mValue / LB_PER_KG : mValue * LB_PER_KG);
                mIsKg = isKg;
                showValue();
                report();
            }
        });
    }

    public void setHeightSelectListener(WeightSelectListener weightSelectListener) {
        mWeightSelectListener = weightSelectListener;
    }

    public void setSelectValue(int value, boolean isKg) {
        mValue = value;
        mIsKg = isKg;
        mUnitWheel.setSelectedItem(isKg ? UNIT_KG : UNIT_LB);
        showValue();
        report();
    }

    /**
     * The value with its unit, e.g. "50kg".
     */
    public String getWeight() {
        return mValue + getUnit();
    }

    private String getUnit() {
        return mIsKg ? UNIT_KG : UNIT_LB;
    }

    private void showValue() {
        int min = mIsKg ? 10 : 20;
        int max = mIsKg ? 200 : 440;
        mValue = Math.min(Math.max(mValue, min), max);
        List<String> list = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            list.add(String.valueOf(i));
        }
        mValueWheel.setItemList(list, String.valueOf(mValue));
    }

    private void report() {
        if (mWeightSelectListener != null) {
            mWeightSelectListener.onWeightSelectedListener(String.valueOf(mValue), getUnit(), mIsKg);
        }
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        wheel.setTextColor(getResources().getColor(R.color.gray3), getResources().getColor(R.color.green2));
        wheel.setMaskColor(getResources().getColor(R.color.gray4));
        wheel.setOffSet(2);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }
}
