/*
 * A popup height picker with three wheels: a main value, inches, and the unit, "cm" or "ft in".
 * The constructor fills the item lists and default selections, initContentView builds the wheels
 * from them, and the wheel listeners copy each scrolled item into the matching select field.
 * Choosing another unit refills the first list with centimetres 90 to 240 or feet 03′ to 07′, and
 * shows or hides the inch wheel. On confirm, the three stored strings go to the
 * OnHeightPickListener.
 */
package com.obvera.mh.view.WheelPicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeightPicker extends CommonPopup {

    /**
     * These are created in initContentView and are null until then, so manageWheelListener and
     * refreshFirstAndSecondWheel depend on the content view having been built.
     */
    private WheelView firstWheel, secondWheel, unitWheel;

    /**
     * The current choices are held as displayed text, e.g. "170", "05″" or "ft in"; confirm
     * reports these strings, not indexes.
     */
    private String firstSelectValue = "", secondSelectValue = "", unitSelectValue = "";

    /**
     * firstList is refilled in place when the unit changes, so it holds either 151 centimetre
     * values (90..240) or 5 foot values (03′..07′).
     */
    private List<String> firstList = null;
    private List<String> secondList = null;
    private List<String> unitList = null;

    private OnHeightPickListener onHeightPickListener;

    public HeightPicker(Context context) {
        super(context);
        firstList = new ArrayList<>();
        secondList = new ArrayList<>();
        unitList = new ArrayList<>();

        // The default cm range of 90 to 240 inclusive gives 151 items, and the first one, "90", is
        // the initial selection.
        for (int i = 90; i <= 240; i++) {
            firstList.add(String.valueOf(i));
        }
        firstSelectValue = firstList.get(0);

        // Inches 0 to 11 are zero-padded, so 5 becomes "05″".
        for (int i = 0; i <= 11; i++)
            secondList.add(String.format(Locale.getDefault(), "%02d", i) + "″");
        secondSelectValue = secondList.get(0);

        unitList.add("cm");
        unitList.add("ft in");
        unitSelectValue = unitList.get(0);
    }

    @Override
    protected View initContentView() {
        LinearLayout rL = new LinearLayout(c);
        LinearLayout.LayoutParams rLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rL.setLayoutParams(rLP);
        rL.setOrientation(LinearLayout.HORIZONTAL);
        rL.setGravity(Gravity.CENTER);

        // The three holders share one weighted params object, so each column takes an equal third
        // of the row width.
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
        );
        LinearLayout.LayoutParams wvLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        LinearLayout ll = new LinearLayout(c);
        ll.setLayoutParams(llLP);
        ll.setGravity(Gravity.CENTER);

        firstWheel = new WheelView(c);
        firstWheel.setLayoutParams(wvLP);
        firstWheel.setTextSize(20, 30);
        firstWheel.setTextColor(0x70148b21, 0xffffffff);
        firstWheel.setOffSet(1);
        firstWheel.setMaskColor(0xffc0c0c0);
        firstWheel.setMaskVisible(false);
        ll.addView(firstWheel);
        rL.addView(ll);

        // Items are set together with the stored selection, so a value given earlier through
        // setSelectHeight shows as selected.
        firstWheel.setItemList(firstList, firstSelectValue);

        ll = new LinearLayout(c);
        ll.setLayoutParams(llLP);
        ll.setGravity(Gravity.CENTER);

        secondWheel = new WheelView(c);
        secondWheel.setLayoutParams(wvLP);
        secondWheel.setTextSize(20, 30);
        secondWheel.setTextColor(0x70148b21, 0xffffffff);
        secondWheel.setOffSet(1);
        secondWheel.setMaskColor(0xffc0c0c0);
        secondWheel.setMaskVisible(false);
        // Inches have no meaning in centimetre mode, so the inch column starts hidden when the
        // unit is "cm".
        secondWheel.setVisibility("cm".equals(unitSelectValue) ? View.GONE : View.VISIBLE);
        ll.addView(secondWheel);
        rL.addView(ll);

        secondWheel.setItemList(secondList, secondSelectValue);

        ll = new LinearLayout(c);
        ll.setLayoutParams(llLP);
        ll.setGravity(Gravity.CENTER);

        unitWheel = new WheelView(c);
        unitWheel.setLayoutParams(wvLP);
        unitWheel.setTextSize(20, 30);
        unitWheel.setTextColor(0x70148b21, 0xffffffff);
        unitWheel.setOffSet(1);
        unitWheel.setMaskColor(0xffc0c0c0);
        unitWheel.setMaskVisible(false);
        ll.addView(unitWheel);
        rL.addView(ll);

        unitWheel.setItemList(unitList, unitSelectValue);

        // Listeners are attached only after all three wheels exist, because the unit listener
        // touches firstWheel and secondWheel.
        manageWheelListener();

        return rL;
    }

    private void manageWheelListener() {
        firstWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                firstSelectValue = item;
            }
        });

        secondWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                secondSelectValue = item;
            }
        });

        unitWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                refreshFirstAndSecondWheel(item);
            }
        });
    }

    /**
     * Returns at once when the unit is unchanged, so a repeated onSelected for the same unit does
     * not reset the first wheel.
     */
    private void refreshFirstAndSecondWheel(String newValue) {
        if (!unitSelectValue.equals(newValue)) {
            unitSelectValue = newValue;
        } else {
            return;
        }

        firstList.clear();

        switch (newValue) {
            case "cm":
                for (int i = 90; i <= 240; i++) {
                    firstList.add(String.valueOf(i));
                }
                secondWheel.setVisibility(View.GONE);
                break;

            case "ft in":
                for (int i = 3; i <= 7; i++) {
                    firstList.add(String.format(Locale.getDefault(), "%02d", i) + "′");
                }
                secondWheel.setVisibility(View.VISIBLE);
                secondWheel.setSelectedItem(secondSelectValue);
                break;

            default:
                break;
        }

        // The old wheel index is reused in the new list when it fits. Index 2 ("92" in cm) becomes
        // "05′" after switching to ft in, and index 4 ("07′") becomes "94" after switching back.
        if (firstWheel.getSelectedIndex() > -1
                && firstWheel.getSelectedIndex() < firstList.size()) {
            firstSelectValue = firstList.get(firstWheel.getSelectedIndex());
        } else {
            if (newValue.equals("cm")) {
                // Index 80 in the centimetre list is 90 + 80 = 170, the fallback when no valid
                // index is selected.
                firstSelectValue = firstList.get(80);
            } else {
                firstSelectValue = firstList.get(0);
            }
        }

        firstWheel.setItemList(firstList, firstSelectValue);
    }

    @Override
    protected void setContentViewAfter(View contentView) {
        super.setContentViewAfter(contentView);
        
        // The confirm callback reports the stored strings. secondSelectValue is passed even in cm
        // mode, where it keeps its last inch value. Nothing is sent when no height listener is
        // set.
        super.setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (onHeightPickListener != null) {
                    onHeightPickListener.onSelected(firstSelectValue,
                            secondSelectValue, unitSelectValue);
                }
            }
        });
    }

    public void setOnHeightPickListener(OnHeightPickListener onHeightPickListener) {
        this.onHeightPickListener = onHeightPickListener;
    }

    /**
     * Receives the main value, the inch value and the unit exactly as displayed, e.g. "05′",
     * "07″", "ft in".
     */
    public interface OnHeightPickListener {
        void onSelected(String firstValue, String secondValue, String unitValue);
    }

    /**
     * Only the fields and firstList change here, so wheels that already exist are not updated. In
     * cm mode secondValue is ignored and firstList is refilled with the centimetre values.
     */
    public void setSelectHeight(String firstValue, String secondValue, String unitValue) {
        firstSelectValue = firstValue;
        unitSelectValue = unitValue;

        // Any unit other than "cm" is treated as feet and inches here.
        if (!"cm".equals(unitValue)) {
            secondSelectValue = secondValue;
            firstList.clear();
            for (int i = 3; i <= 7; i++) {
                firstList.add(String.format(Locale.getDefault(), "%02d", i) + "′");
            }
        } else {
            firstList.clear();
            for (int i = 90; i <= 240; i++) {
                firstList.add(String.valueOf(i));
            }
        }
    }
}
