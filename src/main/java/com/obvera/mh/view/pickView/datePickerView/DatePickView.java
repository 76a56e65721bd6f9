/*
 * Keeps the chosen year, month and day in fields, starting at 1980-01-01. Each wheel's callback
 * updates its field and calls onDateChanged. When the month length differs from the day wheel's
 * current length, onDateChanged rebuilds the day wheel. Otherwise it reports the date to the
 * listener. mDayCount records how many days the day wheel currently holds.
 */
package com.obvera.mh.view.pickView.datePickerView;

import android.content.Context;
import android.util.AttributeSet;

import com.obvera.mh.view.WheelPicker.WheelView;
import com.obvera.mh.view.pickView.WheelRowView;

import java.util.Calendar;

/**
 * Year, month and day wheels (1900 to this year). Every change, and every setSelectDate, reports
 * the date as yyyy-MM-dd; the day wheel follows the length of the chosen month.
 */
public class DatePickView extends WheelRowView {

    private static final int START_YEAR = 1900;

    private WheelView mYearWheel;
    private WheelView mMonthWheel;
    private WheelView mDayWheel;

    private int mYear = 1980;
    private int mMonth = 1;
    private int mDay = 1;
    private int mDayCount;

    private DateSelectListener mDateSelectListener;

    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    public DatePickView(Context context) {
        this(context, null);
    }

    public DatePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mYearWheel = addWheel(context);
        mMonthWheel = addWheel(context);
        mDayWheel = addWheel(context);
        // The year list runs from 1900 through the current year, read once at construction. If the
        // device year changes later, the list does not grow.
        mYearWheel.setItemList(numbers(START_YEAR, Calendar.getInstance().get(Calendar.YEAR), "%04d"), format("%04d", mYear));
        mMonthWheel.setItemList(numbers(1, 12, "%02d"), format("%02d", mMonth));
        mYearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                mYear = Integer.parseInt(item);
                onDateChanged();
            }
        });
        mMonthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                mMonth = Integer.parseInt(item);
                onDateChanged();
            }
        });
        mDayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                mDay = Integer.parseInt(item);
                onDateChanged();
            }
        });
        // mDayCount starts at 0, so this first call always builds the day wheel. For January 1980
        // that is 31 days, with day 01 selected.
        onDateChanged();
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        mDateSelectListener = dateSelectListener;
    }

    /**
     * @param date yyyy-MM-dd
     */
    public void setSelectDate(String date) {
        // Reads the fields at fixed positions 0-3, 5-6 and 8-9; the separators are not checked. A
        // shorter string throws StringIndexOutOfBoundsException. Non-digits throw
        // NumberFormatException.
        mYear = Integer.parseInt(date.substring(0, 4));
        mMonth = Integer.parseInt(date.substring(5, 7));
        mDay = Integer.parseInt(date.substring(8, 10));
        // Zeroing forces the next onDateChanged to rebuild the day wheel, so the new mDay is
        // selected even when the month length has not changed.
        mDayCount = 0;
        mYearWheel.setSelectedItem(format("%04d", mYear));
        mMonthWheel.setSelectedItem(format("%02d", mMonth));
    }

    private void onDateChanged() {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, hence mMonth - 1. Setting day 1 keeps the date valid, so
        // getActualMaximum measures the requested month. For example, 2000-02 gives 29 and 1900-02
        // gives 28.
        cal.set(mYear, mMonth - 1, 1);
        int dayCount = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayCount != mDayCount) {
            // 月份天数变了：重建日轮，它的回调再报告日期
            mDayCount = dayCount;
            // Clamps a day that the new month lacks. For example, the 31st with February 2001
            // selected becomes the 28th.
            mDay = Math.min(mDay, dayCount);
            mDayWheel.setItemList(numbers(1, dayCount, "%02d"), format("%02d", mDay));
            return;
        }
        if (mDateSelectListener != null) {
            // Each part is zero-padded, so year 1980, month 1 and day 5 are reported as
            // "1980-01-05".
            mDateSelectListener.onDateSelected(format("%04d", mYear) + "-" + format("%02d", mMonth) + "-" + format("%02d", mDay));
        }
    }
}
