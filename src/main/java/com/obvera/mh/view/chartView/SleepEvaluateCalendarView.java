/*
 * Shows one month of day scores as a grid that starts on Sunday: a row of seven weekday headers,
 * then one row of day cells per week, with a thin divider line after each week row. The days are
 * held in beanList, which holds either the current month (createDefaultData) or the list given to
 * setDateAndData. The list is padded with days from the months before and after it to make whole
 * weeks, and initAddView then turns it into child views in reading order. onMeasure sizes the
 * cells from the space the view is given, and onLayout places the children in the same order,
 * starting a new row after every seventh cell.
 */
package com.obvera.mh.view.chartView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.model.DayScoreBean;
import com.obvera.mh.util.MUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 月评分统计
 *
 */

public class SleepEvaluateCalendarView extends ViewGroup {


    private int intervalLineColor;//分割线颜色
    private int intervalLineHeight;//分割线高度
    private int weekDayColor;//周标题颜色
    private int weekendColor;//周末颜色
    private int weekDaySize;//周标题字体大小

    private String[] weekDays;

    private int paddingOfLR;//月item左右间距
    private int paddingOfRow;//月item上下间距

    private int defaultItemWidth;//默认item宽度
    private int defaultItemHeight;//默认item高度
    private int defaultWeekHeight;//默认周标题高度

    /**
     * After padding, this list begins on a Sunday, and initAddView takes the number of rows from
     * its size divided by 7.
     */
    private List<DayScoreBean> beanList;//数据集
    private String bestScoreDate;//最高分日期

    private View.OnClickListener mItemOnClickListener;//item点击事件

    private final int DEFAULT_DAYS_IN_WEEK = 7;//一周的天数
    /**
     * The start value 6 is replaced in initAddView, which the constructor calls before any measure
     * pass.
     */
    private int defaultRows = 6;//默认行数
    /**
     * Kept so that each DayTextView is built with the same XML attributes and default style as
     * this view.
     */
    private AttributeSet attrs;
    private int defStyleAttr;

    public SleepEvaluateCalendarView(Context context) {
        this(context, null);
    }

    public SleepEvaluateCalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepEvaluateCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;

        // Default divider colour is gray4 AND-ed with 0x19ffffff, which keeps its RGB and cuts an
        // opaque alpha of 0xFF down to 0x19 (25 of 255); the default text size is 14sp converted
        // to pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SleepEvaluateCalendar, defStyleAttr, 0);
        //默认分割线颜色
        intervalLineColor = typedArray.getColor(R.styleable.SleepEvaluateCalendar_intervalLineColor, getResources().getColor(R.color.gray4) & 0x19ffffff);
        //默认分割线高度
        intervalLineHeight = typedArray.getDimensionPixelOffset(R.styleable.SleepEvaluateCalendar_intervalLineHeight, MUtil.dp2px(context, 0.5f));
        //默认周标题颜色
        weekDayColor = typedArray.getColor(R.styleable.SleepEvaluateCalendar_weekDayColor, getResources().getColor(R.color.gray2));
        //默认周标题字体大小
        weekDaySize = typedArray.getDimensionPixelSize(R.styleable.SleepEvaluateCalendar_weekDaySize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));

        typedArray.recycle();

        weekendColor = getResources().getColor(R.color.green2);

        weekDays = getResources().getStringArray(R.array.west_week_array);

        paddingOfRow = MUtil.dp2px(context, 5);

        paddingOfLR = MUtil.dp2px(context, 10);

        defaultItemWidth = MUtil.dp2px(getContext(), 48);

        defaultItemHeight = MUtil.dp2px(getContext(), 67);

        defaultWeekHeight = MUtil.dp2px(getContext(), 40);

        beanList = new ArrayList<>();

        // Order matters: initAddView reads beanList, so the default month must be built first.
        createDefaultData();

        initAddView();
    }

    private void createDefaultData() {

        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);

        // Month is 1-based here for the yyyy-MM-dd format, so it is turned back into Calendar's
        // 0-based index when set.
        int month = cal.get(Calendar.MONTH) + 1;

        cal.set(year, month - 1, 1);

        int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        for (int i = 1; i <= MUtil.getDaysOfMonth(year, month); i++) {

            DayScoreBean bean = new DayScoreBean();

            bean.setDate(String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, i));

            // Steps from the weekday of the 1st, where Calendar.SUNDAY is 1 and SATURDAY is 7;
            // e.g. a month starting Wednesday (4) gives day 1 → 4, and day 5 → 8, which wraps to 1
            // (Sunday).
            int dayIndex = (i - 1) % 7 + firstDayOfWeek;

            while (dayIndex > 7) {

                dayIndex -= 7;
            }

            bean.setWeekend(dayIndex == 1 || dayIndex == 7);

            beanList.add(bean);
        }

        getCompleteMonthData();

    }

    /**
     * 添加最顶行表头和item
     */
    private void initAddView() {

        // 35 padded beans give 5 rows; onMeasure uses this value to split the height.
        defaultRows = beanList.size() / DEFAULT_DAYS_IN_WEEK;

        for (int i = 0; i < DEFAULT_DAYS_IN_WEEK; i++) {

            TextView tv = new TextView(getContext());

            tv.setText(weekDays[i]);

            // The first and last header columns get weekendColor.
            tv.setTextColor(i == 0 || i == DEFAULT_DAYS_IN_WEEK - 1 ? weekendColor : weekDayColor);

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekDaySize);

            tv.setGravity(Gravity.CENTER);

            addView(tv);

        }

        for (int i = 0; i < beanList.size(); i++) {

            // Columns 0 and 6 are Sunday and Saturday because the list starts on a Sunday; this
            // also flags padding days and the caller's own bean objects.
            if (i % 7 == 0 || i % 7 == 6) {

                beanList.get(i).setWeekend(true);
            }

            // With a null bestScoreDate, equals returns false, so no day is marked.
            if (beanList.get(i).getDate().equals(bestScoreDate)) {

                beanList.get(i).setBestScore(true);
            }

            DayTextView dtv = new DayTextView(getContext(), attrs, defStyleAttr);

            dtv.setId(R.id.month_evaluate_item);

            // The listener is handed over when a cell is built, so a listener set later only
            // reaches cells built by a later setDateAndData.
            dtv.setDayAndScore(beanList.get(i), mItemOnClickListener);

            addView(dtv);

            if ((i + 1) % 7 == 0) {

                View view = new View(getContext());

                view.setBackgroundColor(intervalLineColor);

                addView(view);

            }

        }

    }

    /**
     * Children are placed in the order initAddView added them: 7 headers, then each week's 7 cells
     * followed by one divider.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();

        int left = 0;
        int top = 0;

        int periodNum = 0;

        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (child instanceof TextView) {

                child.layout(left, top, left + childWidth, top + childHeight);

                left += childWidth;

                // After the seventh cell of a row (periodNum % 7 == 6), left goes back to 0 and
                // top moves down by that cell's height.
                if (periodNum % DEFAULT_DAYS_IN_WEEK == 6) {

                    left = 0;
                    top += childHeight;
                }

                periodNum++;
            } else if (child instanceof DayTextView) {

                child.layout(left, top, left + childWidth, top + childHeight);

                left += childWidth;

                if (periodNum % DEFAULT_DAYS_IN_WEEK == 6) {

                    left = 0;
                    top += childHeight;
                }

                periodNum++;
            } else {

                // The divider is inset by paddingOfLR on both sides and pushed down by
                // paddingOfRow; top then moves on by line + 2 × paddingOfRow, e.g. 0.5dp + 10dp
                // with the 5dp default.
                child.layout(paddingOfLR + left, paddingOfRow + top, left + childWidth - paddingOfLR, top + childHeight + paddingOfRow);

                top += intervalLineHeight + (paddingOfRow * 2);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // Defaults: width 7 × 48dp = 336dp; height 67dp × rows + 40dp, so 5 rows give 375dp and
        // each cell is exactly 67dp.
        if (modeHeight == MeasureSpec.UNSPECIFIED || modeWidth == MeasureSpec.UNSPECIFIED) {

            if (modeWidth == MeasureSpec.UNSPECIFIED) {

                sizeWidth = defaultItemWidth * DEFAULT_DAYS_IN_WEEK;
            }

            if (modeHeight == MeasureSpec.UNSPECIFIED) {

                sizeHeight = defaultItemHeight * defaultRows + defaultWeekHeight;
            }
        }

        // Integer division: 1080px gives 154px cells, and the 2px left over stay unused at the
        // right.
        int measureTileWidth = sizeWidth / 7;

        // Only the header height is taken off; the divider space is added on top of sizeHeight
        // below.
        int measureTileHeight = (sizeHeight - defaultWeekHeight) / defaultRows;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);

            int childWidthSize;
            int childHeightSize;

            if (child instanceof TextView) {

                childWidthSize = MeasureSpec.makeMeasureSpec(measureTileWidth, MeasureSpec.EXACTLY);

                childHeightSize = MeasureSpec.makeMeasureSpec(defaultWeekHeight, MeasureSpec.EXACTLY);

            } else if (child instanceof DayTextView) {

                childWidthSize = MeasureSpec.makeMeasureSpec(measureTileWidth, MeasureSpec.EXACTLY);

                childHeightSize = MeasureSpec.makeMeasureSpec(measureTileHeight, MeasureSpec.EXACTLY);

            } else {

                // A plain View measured with AT_MOST takes the spec size, so the divider spans the
                // full width and is intervalLineHeight tall.
                childWidthSize = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.AT_MOST);
                childHeightSize = MeasureSpec.makeMeasureSpec(intervalLineHeight, MeasureSpec.AT_MOST);
            }

            child.measure(childWidthSize, childHeightSize);
        }


        // Extra height is rows × (line + 2×paddingOfRow). With 5 rows and the 5dp default,
        // that is 5 × (line + 10dp).
        setMeasuredDimension(sizeWidth, sizeHeight + defaultRows * (intervalLineHeight + paddingOfRow * 2));

    }

    /**
     * Read only when divider views are created, so a new colour shows after the next
     * setDateAndData.
     */
    public void setIntervalLineColor(int intervalLineColor) {
        this.intervalLineColor = intervalLineColor;
    }

    /**
     * Read in onMeasure and onLayout; no layout is requested here, so it applies on the next
     * measure pass.
     */
    public void setIntervalLineHeight(int intervalLineHeight) {
        this.intervalLineHeight = intervalLineHeight;
    }

    public void setPaddingOfRow(int paddingOfRow) {
        this.paddingOfRow = paddingOfRow;
    }

    /**
     * Read only in onLayout, for the divider's side insets.
     */
    public void setPaddingOfLR(int paddingOfLR) {
        this.paddingOfLR = paddingOfLR;
    }

    /**
     * 刷新当前月日期数据
     *
     * @param data          数据
     * @param bestScoreDate 最高分日期
     */
    public void setDateAndData(List<DayScoreBean> data, String bestScoreDate) {

        // Stored before initAddView, which compares each bean's date against it.
        this.bestScoreDate = bestScoreDate;

        if (beanList == null) {

            beanList = new ArrayList<>();
        }

        beanList.clear();

        // With null or empty data, the current month is shown instead.
        if (data == null || data.isEmpty()) {

            createDefaultData();
        } else {

            // The caller's bean objects are added by reference and then padded in beanList; the
            // caller's own list gets no padding days.
            beanList.addAll(data);

            getCompleteMonthData();
        }

        // Every child is rebuilt, so row count, dividers and listeners follow the new data.
        removeAllViews();

        initAddView();

        invalidate();
    }

    /**
     * Only cells built after this call get the listener, so call it before setDateAndData.
     */
    public void setItemOnClickListener(OnClickListener onClickListener) {

        this.mItemOnClickListener = onClickListener;

    }

    /**
     * 获取月份完整数据
     */
    private void getCompleteMonthData() {

        // Reads the first bean's date; the -1 below shows that index 1 is handled as a 1-based
        // month.
        int[] ymd = MUtil.getYearMonthDay(beanList.get(0).getDate());

        Calendar cal = Calendar.getInstance();

        cal.set(ymd[0], ymd[1] - 1, ymd[2]);

        // Steps back to the Sunday before; e.g. a first day on Wednesday puts Tue, Mon, then Sun
        // in front.
        while (true) {

            if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {

                cal.add(Calendar.DAY_OF_MONTH, -1);

                addBeanList(cal.getTimeInMillis(), true);

            } else {

                break;
            }

        }

        // Passing the 1-based month as Calendar's 0-based index moves one month on with the same
        // day number; for a list starting on day 1 this is the first day after the month, and
        // lenient Calendar rolls December over into January.
        cal.set(ymd[0], ymd[1], ymd[2]);

        // Adds days up to but not including the next Sunday, so the last row ends on Saturday.
        while (true) {

            if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {

                addBeanList(cal.getTimeInMillis(), false);

                cal.add(Calendar.DAY_OF_MONTH, 1);

            } else {

                break;
            }

        }
    }

    /**
     * 添加数据
     *
     * @param millisTime 毫秒
     * @param isBefore   是否是前一个月
     */
    private void addBeanList(long millisTime, boolean isBefore) {

        // Padding beans are marked as outside the current month.
        String date = MUtil.getStringFormatDate(millisTime, "yyyy-MM-dd");

        DayScoreBean bean = new DayScoreBean();

        bean.setDate(date);

        bean.setCurrMonth(false);

        if (isBefore) {
            // Inserting at index 0 while stepping backwards leaves the leading days in ascending
            // order.
            beanList.add(0, bean);
        } else {
            beanList.add(bean);
        }
    }

}
