/*
 * Base layout for pickers that show several wheels side by side, centred in one horizontal row.
 * Subclasses call addWheel once per column in their constructor, in left-to-right order. They fill
 * each wheel with string lists built by numbers() and format().
 */
package com.obvera.mh.view.pickView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.obvera.mh.R;
import com.obvera.mh.view.WheelPicker.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A row of equal wheels, as the date, height and weight pickers show them.
 */
public abstract class WheelRowView extends LinearLayout {

    public WheelRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    protected WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        wheel.setTextColor(getResources().getColor(R.color.gray3), getResources().getColor(R.color.green2));
        wheel.setMaskColor(getResources().getColor(R.color.gray4));
        wheel.setOffSet(2);
        // A width of 0 with weight 1 splits the row's width equally among all wheels, whatever
        // their item text.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** The numbers from..to, each written with the pattern. */
    protected static List<String> numbers(int from, int to, String pattern) {
        List<String> list = new ArrayList<>();
        // Both ends are included, so 1..12 gives 12 items. If from is greater than to, the list is
        // empty.
        for (int i = from; i <= to; i++) {
            list.add(format(pattern, i));
        }
        return list;
    }

    protected static String format(String pattern, int value) {
        // Locale.ENGLISH keeps ASCII digits on any device locale, because the pickers read wheel
        // items back with Integer.parseInt.
        return String.format(Locale.ENGLISH, pattern, value);
    }
}
