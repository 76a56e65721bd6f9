/*
 * Pins the generated R.styleable index of every attribute that the chart views read by a literal
 * position. If an attr is added, removed or reordered in the declare-styleable, the test fails
 * here instead of letting a view read a neighbouring attribute.
 */
package com.obvera.mh.view;

import static org.junit.Assert.assertEquals;

import com.obvera.mh.R;

import org.junit.Test;

/**
 * The chart views read ChartModuleAttribute and part of SleepEvaluateCalendar by position
 * (typedArray.getInt(9, ..)), so each attr must keep the index the code reads.
 */
public class StyleableOrderTest {

    @Test
    public void positionallyReadAttrsSitWhereTheViewsReadThem() {
        // Indices 0 to 11 with no gaps fix the whole order of ChartModuleAttribute. For example, a
        // view's typedArray.getInt(9, ..) reads yInterval only while yInterval stays at 9.
        assertEquals(0, R.styleable.ChartModuleAttribute_chartType);
        assertEquals(1, R.styleable.ChartModuleAttribute_coverBottom);
        assertEquals(2, R.styleable.ChartModuleAttribute_coverTop);
        assertEquals(3, R.styleable.ChartModuleAttribute_is24HourXAxis);
        assertEquals(4, R.styleable.ChartModuleAttribute_isCover);
        assertEquals(5, R.styleable.ChartModuleAttribute_leftColumnColor);
        assertEquals(6, R.styleable.ChartModuleAttribute_isLinkTempUnit);
        assertEquals(7, R.styleable.ChartModuleAttribute_rightColumnColor);
        assertEquals(8, R.styleable.ChartModuleAttribute_yAxisColor);
        assertEquals(9, R.styleable.ChartModuleAttribute_yInterval);
        assertEquals(10, R.styleable.ChartModuleAttribute_yCoordinateNum);
        assertEquals(11, R.styleable.ChartModuleAttribute_yStartCoordinate);

        // Only the four SleepEvaluateCalendar attrs read by position are pinned; the indices
        // between and around them are not checked.
        assertEquals(3, R.styleable.SleepEvaluateCalendar_intervalLineColor);
        assertEquals(4, R.styleable.SleepEvaluateCalendar_intervalLineHeight);
        assertEquals(11, R.styleable.SleepEvaluateCalendar_weekDayColor);
        assertEquals(12, R.styleable.SleepEvaluateCalendar_weekDaySize);
    }
}
