/*
 * Drives the sleep report screen from two pieces of shared state, the selected member id and the
 * selected day. Arrow taps, page switches and showDayReportForUserId each end in updateDateView,
 * refreshSubUserScore and loadReport; member taps and EventBus messages run subsets of these. The
 * score request answers through showGetSubUserScoreSucceed, which marks the selected member, falls
 * back to the first one, sets snore visibility and feeds the home summary in TabsActivity.
 * loadReport needs the page's view; until that view exists it sets mPendingLoad, and
 * ReportPagerAdapter.finishUpdate replays the load. The host activity must be a TabsActivity.
 */
package com.obvera.mh.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.adapter.ScoreUserAdapter;
import com.obvera.mh.logic.ble.BleManager;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.ScoreUserResult;
import com.obvera.mh.presenter.impl.GetSubUserScorePresenter;
import com.obvera.mh.presenter.interfaces.IGetSubUserScorePresenter;
import com.obvera.mh.ui.activity.TabsActivity;
import com.obvera.mh.ui.base.BaseFragment;
import com.obvera.mh.ui.interfaces.IGetSubUserScoreView;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.util.SpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 睡眠报告Fragment：成员评分列表 + 日/周/月报告页
 * The member strip picks whose reports are shown; the arrows move the shown day, week or month,
 * never past the one holding yesterday. Pull down reloads the current page.
 */
public class SleepReportFragment extends BaseFragment implements IGetSubUserScoreView {
    /**
     * The three constants are also the pager positions and, as strings, the period sent with the
     * score request.
     */
    public static final int PAGE_DAY = 0;
    public static final int PAGE_WEEK = 1;
    public static final int PAGE_MONTH = 2;

    private TabsActivity mTabsActivity;
    private TabLayout mTabView;
    private ViewPager mViewPager;
    private SwipeRefreshLayout mRefreshView;
    private RecyclerView mScoreUserListView;
    private TextView mDateView;
    private View mPreDateView;
    private View mNextDateView;
    private View mCalendarView;
    private ImageView mDrawerStatusView;
    private View mMenuView;
    private View mSyncReportBtn;
    private View mChunyuNewsMarkView;

    private SleepReportDayFragment mDayFragment;
    private SleepReportWeekFragment mWeekFragment;
    private SleepReportMonthFragment mMonthFragment;
    private ScoreUserAdapter mScoreUserAdapter;
    private IGetSubUserScorePresenter mGetSubUserScorePresenter;

    /**
     * Locale.US keeps the digits ASCII, so the substring cuts below always land on the same
     * characters: 0 to 7 is yyyy-MM, and 0 to 8 is yyyy-MM- with the dash.
     */
    private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Mirrors the pager's current item; only onPageSelected changes it after start.
     */
    private int mPage = PAGE_DAY;
    /**
     * 0 when no main user id is stored; if no listed member has this id,
     * showGetSubUserScoreSucceed falls back to the first one.
     */
    private int mSelectUserId;
    //首页汇总显示的成员
    private int mHomeUserId;
    //所选日期，周、月报告取其所在的周（周一至周日）和月
    private Calendar mSelectDay;
    /**
     * Set by loadReport when the current page had no view yet; cleared when finishUpdate replays
     * the load.
     */
    private boolean mPendingLoad;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep_report_view;
    }

    @Override
    protected void initView() {
        mTabView = (TabLayout) rootView.findViewById(R.id.report_tab_view);
        mViewPager = (ViewPager) rootView.findViewById(R.id.report_view_pager);
        mRefreshView = (SwipeRefreshLayout) rootView.findViewById(R.id.report_refresh_view);
        mScoreUserListView = (RecyclerView) rootView.findViewById(R.id.score_user_list_view);
        mDateView = (TextView) rootView.findViewById(R.id.report_date_view);
        mPreDateView = rootView.findViewById(R.id.report_previous_view);
        mNextDateView = rootView.findViewById(R.id.report_next_view);
        mCalendarView = rootView.findViewById(R.id.report_calendar_view);
        mDrawerStatusView = (ImageView) rootView.findViewById(R.id.drawer_status_view);
        mMenuView = rootView.findViewById(R.id.menu_view);
        mSyncReportBtn = rootView.findViewById(R.id.btn_sync_report);
        mChunyuNewsMarkView = rootView.findViewById(R.id.chunyu_news_mark_view);
    }

    @Override
    protected void setViewListener() {
        mPreDateView.setOnClickListener(this);
        mNextDateView.setOnClickListener(this);
        mCalendarView.setOnClickListener(this);
        mDrawerStatusView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        mSyncReportBtn.setOnClickListener(this);
        // A pull reloads with isRefresh true; the spinner stops only when a message_refresh_finish
        // event arrives.
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshReport();
            }
        });
        // 只有当前页已滚动到顶部时才允许下拉刷新
        mRefreshView.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            // Returns false when the page has no scroll view, so a pull is then always allowed.
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                ScrollView scrollView = getPageScrollView();
                return scrollView != null && scrollView.canScrollVertically(-1);
            }
        });
    }

    @Override
    protected void initFragment() {
        // The cast throws ClassCastException if any other activity hosts the fragment.
        mTabsActivity = (TabsActivity) getActivity();
        String mainUserId = SpUtils.get("main_user_id", "");
        // A stored id that is not a number throws NumberFormatException here.
        mSelectUserId = mainUserId.isEmpty() ? 0 : Integer.parseInt(mainUserId);
        // Starts on yesterday, the newest day the arrows allow.
        mSelectDay = yesterday();
        mGetSubUserScorePresenter = new GetSubUserScorePresenter(this);

        mScoreUserAdapter = new ScoreUserAdapter(getContext());
        mScoreUserAdapter.setItemClickListener(mScoreUserClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mScoreUserListView.setLayoutManager(layoutManager);
        mScoreUserListView.setAdapter(mScoreUserAdapter);

        mDayFragment = new SleepReportDayFragment();
        mWeekFragment = new SleepReportWeekFragment();
        mMonthFragment = new SleepReportMonthFragment();
        // A limit of 2 with three pages keeps every page fragment alive after it is first built,
        // so loads and visibility changes reach pages that are off screen.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new ReportPagerAdapter(getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // Tab labels come from ReportPagerAdapter.getPageTitle.
        mTabView.setupWithViewPager(mViewPager);

        // Registered here and released in onDestroy, not in onDestroyView, because BaseFragment
        // keeps the view between onCreateView calls.
        EventBus.getDefault().register(this);

        updateDateView();
        refreshSubUserScore();
        // If the day page has no view yet, this only sets mPendingLoad, and the load then runs
        // from finishUpdate.
        loadReport(false);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
            case R.id.report_previous_view:
                moveDate(-1);
                break;
            case R.id.report_next_view:
                moveDate(1);
                break;
            case R.id.report_calendar_view:
                // 日历选择：所选日由message_get_day_report_from_day_page传回
                if (isPageReady(mDayFragment)) {
                    // Does nothing until the day page has a view.
                    mDayFragment.getMonthReport();
                }
                break;
            case R.id.drawer_status_view:
                mTabsActivity.toggleDrawer();
                break;
            case R.id.menu_view:
                mTabsActivity.goToDeviceActivity();
                break;
            case R.id.btn_sync_report:
                syncReport();
                break;
        }
    }

    /**
     * Delivered on the main thread because every branch touches views; messages with other names
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "message_refresh_finish":
                mRefreshView.setRefreshing(false);
                break;
            case "message_get_day_report":
                // 周/月报告中点击某天：切到日报告显示该天
                setSelectDay((String) messageEvent.getExtra());
                // setCurrentItem reports onPageSelected only when the page changes, so the
                // explicit load below covers the case where the day page is already shown.
                selectPage(PAGE_DAY);
                loadReport(false);
                break;
            case "message_get_day_report_from_day_page":
                // 日报告页已自行加载该天，这里只同步日期
                setSelectDay((String) messageEvent.getExtra());
                // The new date changes which day's scores the strip should show, so only the
                // scores are requested again.
                refreshSubUserScore();
                break;
            case "message_go_to_chunyu_doctor":
                mChunyuNewsMarkView.setVisibility(View.GONE);
                mTabsActivity.showReportMarkView(false);
                break;
        }
    }

    @Override
    public void showGetSubUserScoreSucceed(List<ScoreUserResult.Data> scores) {
        // The answer can arrive after the fragment is detached; a null list leaves the strip as it
        // is.
        if (!isAdded() || scores == null) {
            return;
        }
        ScoreUserResult.Data selectData = null;
        for (ScoreUserResult.Data data : scores) {
            // Marks exactly the members whose id equals mSelectUserId: with ids 3, 5 and 8 and a
            // selected id of 5, only the second entry is selected.
            data.isSelect = data.id == mSelectUserId;
            if (data.isSelect) {
                selectData = data;
            }
        }
        // 所选成员不在列表中时选第一个
        if (selectData == null && scores.size() > 0) {
            selectData = scores.get(0);
            selectData.isSelect = true;
            mSelectUserId = selectData.id;
            // The report on show belonged to a member missing from the list, so it is loaded again
            // for the new one.
            loadReport(false);
        }
        // An empty list clears the strip and selects no one; the current page index is passed
        // along with the rows.
        mScoreUserAdapter.setDataList(scores, mPage);
        if (selectData != null) {
            // Also runs when the selection is kept, so snore visibility and the home summary
            // follow every score refresh.
            setReportType(selectData.report_type);
            updateHomeSummary(selectData);
        }
        mTabsActivity.updateSyncBtnVisibility();
    }

    @Override
    public void showGetSubUserScoreFailed() {
        KLog.e("showGetSubUserScoreFailed");
    }

    public void showChunyuBtnNews() {
        // Before initView the mark view is null, and the call does nothing.
        if (mChunyuNewsMarkView != null) {
            mChunyuNewsMarkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 同步/上传报告后重新加载当前页和成员评分
     */
    public void refreshReport() {
        // mViewPager is null until initView, so refreshes requested earlier are dropped.
        if (mViewPager != null) {
            refreshSubUserScore();
            loadReport(true);
        }
    }

    public void refreshSubUserScore() {
        if (mGetSubUserScorePresenter != null) {
            // Sends the period start from getScoreDate and the page index as 0, 1 or 2.
            mGetSubUserScorePresenter.getSubUserScoreToServer(getScoreDate(), String.valueOf(mPage));
        }
    }

    public void setDrawerStatus(boolean isOpen) {
        if (mDrawerStatusView != null) {
            // Open shows the down arrow; closed shows the up arrow.
            mDrawerStatusView.setImageResource(isOpen ? R.drawable.btn_white_drawer_down : R.drawable.btn_white_drawer_up);
        }
    }

    public void setDrawerStatusViewVisibility(boolean visibility) {
        if (mDrawerStatusView != null) {
            mDrawerStatusView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public void setSyncBtnVisibility(boolean visibility) {
        if (mSyncReportBtn != null) {
            mSyncReportBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 0:日  1:周  2:月
     */
    public void selectPage(int page) {
        if (mViewPager != null) {
            // false switches pages without animation; a real page change triggers onPageSelected,
            // which reloads.
            mViewPager.setCurrentItem(page, false);
        }
    }

    /**
     * 显示该成员昨天的日报告
     */
    public void showDayReportForUserId(String userId) {
        // Throws NumberFormatException for a non-numeric id. Until the pager exists, only the two
        // fields are set and nothing loads.
        mSelectUserId = Integer.parseInt(userId);
        mSelectDay = yesterday();
        if (mViewPager != null) {
            updateDateView();
            refreshSubUserScore();
            loadReport(false);
        }
    }

    public int getSelectUserId() {
        return mSelectUserId;
    }

    private View.OnClickListener mScoreUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View itemView = mScoreUserListView.findContainingItemView(v);
            // Reads the row's list position from the tag on the item view that contains the tapped
            // child.
            int position = (int) itemView.getTag();
            ScoreUserResult.Data data = mScoreUserAdapter.getDataList().get(position);
            // Tapping the member already selected changes nothing here; only a sync button tap
            // still acts.
            if (data.id != mSelectUserId) {
                mSelectUserId = data.id;
                for (ScoreUserResult.Data item : mScoreUserAdapter.getDataList()) {
                    item.isSelect = item.id == mSelectUserId;
                }
                mScoreUserAdapter.notifyDataSetChanged();
                setReportType(data.report_type);
                loadReport(false);
                mTabsActivity.updateSyncBtnVisibility();
                updateHomeSummary(data);
            }
            // A sync button inside a row first selects that row's member, so the sync starts after
            // that member is selected.
            if (v.getId() == R.id.btn_sync_report) {
                syncReport();
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mPage = position;
            // The calendar picker exists only on the day page.
            mCalendarView.setVisibility(position == PAGE_DAY ? View.VISIBLE : View.GONE);
            // mSelectDay is kept across page switches, so switching from day to week shows the
            // week that holds that day.
            updateDateView();
            refreshSubUserScore();
            loadReport(false);
        }
    };

    /**
     * 加载当前页；页面尚未创建时在其创建后加载
     */
    private void loadReport(boolean isRefresh) {
        // All three periods derive from mSelectDay: the day itself, its Monday-to-Sunday week, or
        // its yyyy-MM month.
        String day = mDayFormat.format(mSelectDay.getTime());
        switch (mPage) {
            case PAGE_DAY:
                if (isPageReady(mDayFragment)) {
                    mDayFragment.getData(mSelectUserId, day, true, isRefresh);
                    return;
                }
                break;
            case PAGE_WEEK:
                if (isPageReady(mWeekFragment)) {
                    Calendar weekStart = getWeekStart(mSelectDay);
                    Calendar weekEnd = (Calendar) weekStart.clone();
                    // If mSelectDay is a Wednesday, weekStart is the Monday two days before and
                    // weekEnd is the Sunday four days after.
                    weekEnd.add(Calendar.DAY_OF_MONTH, 6);
                    mWeekFragment.getData(mSelectUserId, mDayFormat.format(weekStart.getTime()),
                            mDayFormat.format(weekEnd.getTime()), isRefresh);
                    return;
                }
                break;
            case PAGE_MONTH:
                if (isPageReady(mMonthFragment)) {
                    mMonthFragment.getData(mSelectUserId, day.substring(0, 7), isRefresh);
                    return;
                }
                break;
        }
        // Reached only when the current page has no view. The isRefresh value is not kept, so the
        // replayed load runs with false.
        mPendingLoad = true;
    }

    private boolean isPageReady(Fragment page) {
        // A fragment's view exists from its onCreateView until its onDestroyView.
        return page != null && page.getView() != null;
    }

    private ScrollView getPageScrollView() {
        switch (mPage) {
            case PAGE_DAY:
                return mDayFragment.getRootScrollView();
            case PAGE_WEEK:
                return mWeekFragment.getRootScrollView();
            default:
                return mMonthFragment.getRootScrollView();
        }
    }

    /**
     * 首页显示所选成员昨天的睡眠汇总
     */
    private void updateHomeSummary(ScoreUserResult.Data data) {
        // The summary message goes out only when the member changes, carrying the id as an
        // Integer.
        if (data.id != mHomeUserId) {
            mHomeUserId = data.id;
            EventBus.getDefault().post(new MessageEvent("message_get_day_summary", mHomeUserId));
        }
        // The home summary and morning report in TabsActivity change only while the day page shows
        // yesterday.
        if (mPage == PAGE_DAY && isLastPeriod()) {
            mTabsActivity.setHomeSummaryReport(data);
            mTabsActivity.updateMorningReport(data);
        }
    }

    /**
     * 打鼾报告只对枕头（report_type 2）显示
     */
    private void setReportType(int reportType) {
        boolean isShow = reportType == 2;
        // Applied to all three pages at once, so a later page switch already shows the right
        // sections.
        mDayFragment.setSnoreReportVisibility(isShow);
        mWeekFragment.setSnoreReportVisibility(isShow);
        mMonthFragment.setSnoreReportVisibility(isShow);
    }

    private void moveDate(int step) {
        // Forward steps stop at the period that holds yesterday; backward steps are never blocked.
        if (step > 0 && isLastPeriod()) {
            return;
        }
        // Works on a clone, so mSelectDay stays unchanged until the clamp below has run.
        Calendar day = (Calendar) mSelectDay.clone();
        switch (mPage) {
            case PAGE_DAY:
                day.add(Calendar.DAY_OF_MONTH, step);
                break;
            case PAGE_WEEK:
                // Week steps keep the weekday. Month steps keep the day of month, and Calendar
                // moves a day that does not exist in the new month, such as the 31st, to that
                // month's last day.
                day.add(Calendar.WEEK_OF_YEAR, step);
                break;
            case PAGE_MONTH:
                day.add(Calendar.MONTH, step);
                break;
        }
        // 不能超过昨天
        if (day.after(yesterday())) {
            // Example on the week page: yesterday is a Tuesday and the selected day is the Friday
            // of the week before. One step forward lands on the coming Friday, which is after
            // yesterday, so the selection becomes yesterday.
            day = yesterday();
        }
        mSelectDay = day;
        updateDateView();
        refreshSubUserScore();
        loadReport(false);
    }

    private void setSelectDay(String day) {
        try {
            // Parsing yields local midnight, which matches the midnight Calendars built by
            // yesterday(), so the equality checks in isLastPeriod keep working. A date that fails
            // to parse leaves the selection and the label unchanged.
            mSelectDay.setTime(mDayFormat.parse(day));
            updateDateView();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void updateDateView() {
        String day = mDayFormat.format(mSelectDay.getTime());
        switch (mPage) {
            case PAGE_DAY:
                mDateView.setText(day);
                break;
            case PAGE_WEEK:
                // weekEnd first holds the Monday, which is formatted as weekStart before weekEnd
                // is advanced six days to Sunday.
                Calendar weekEnd = getWeekStart(mSelectDay);
                String weekStart = mDayFormat.format(weekEnd.getTime());
                weekEnd.add(Calendar.DAY_OF_MONTH, 6);
                mDateView.setText(weekStart + " ~ " + mDayFormat.format(weekEnd.getTime()));
                break;
            case PAGE_MONTH:
                mDateView.setText(day.substring(0, 7));
                break;
        }
        // At the newest period the next arrow is disabled and drawn at half opacity.
        mNextDateView.setEnabled(!isLastPeriod());
        mNextDateView.setAlpha(isLastPeriod() ? 0.5f : 1f);
    }

    /**
     * 评分请求的日期：日报告为该天，周报告为周一，月报告为1号
     */
    private String getScoreDate() {
        switch (mPage) {
            case PAGE_WEEK:
                return mDayFormat.format(getWeekStart(mSelectDay).getTime());
            case PAGE_MONTH:
                // substring(0, 8) keeps yyyy-MM- with the trailing dash, so appending 01 gives the
                // first of the month.
                return mDayFormat.format(mSelectDay.getTime()).substring(0, 8) + "01";
            default:
                return mDayFormat.format(mSelectDay.getTime());
        }
    }

    private Calendar getWeekStart(Calendar day) {
        Calendar weekStart = (Calendar) day.clone();
        // DAY_OF_WEEK: 1 周日 ... 7 周六
        int offset = (weekStart.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        weekStart.add(Calendar.DAY_OF_MONTH, -offset);
        return weekStart;
    }

    /**
     * 所选的日/周/月是否已包含昨天（最新一期）
     */
    private boolean isLastPeriod() {
        Calendar yesterday = yesterday();
        switch (mPage) {
            case PAGE_WEEK:
                // Calendar.equals compares the instant and the calendar settings; both sides come
                // from Calendar.getInstance values set to midnight, so matching Mondays compare
                // equal.
                return getWeekStart(mSelectDay).equals(getWeekStart(yesterday));
            case PAGE_MONTH:
                return mDayFormat.format(mSelectDay.getTime()).substring(0, 7)
                        .equals(mDayFormat.format(yesterday.getTime()).substring(0, 7));
            default:
                // Relies on mSelectDay always holding midnight, which every assignment in this
                // class keeps.
                return mSelectDay.equals(yesterday);
        }
    }

    private Calendar yesterday() {
        Calendar day = Calendar.getInstance();
        try {
            // Formatting and then parsing drops the time of day, leaving today's local midnight; a
            // parse failure keeps the current time.
            day.setTime(mDayFormat.parse(mDayFormat.format(new Date())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        day.add(Calendar.DAY_OF_MONTH, -1);
        return day;
    }

    /**
     * 与首页同步按钮相同的检查，通过后由TabsActivity拉取并上传所选成员的报告
     */
    private void syncReport() {
        // Checks run in a fixed order and stop at the first failure: Bluetooth off, device
        // offline, device data incomplete, then user not on the device, each with its own message.
        BleManager bleManager = BleManager.getInstance();
        if (!MUtil.getBluetoothEnable()) {
            mTabsActivity.showBluetoothDisable();
        } else if (!bleManager.deviceIsOnline()) {
            MUtil.showToast(getContext(), R.string.text_device_not_online);
        } else if (!mTabsActivity.checkUserDeviceDataComplete()) {
            MUtil.showToast(getContext(), R.string.device_loading_failed);
        } else if (!mTabsActivity.checkUserOnDevice()) {
            MUtil.showToast(getContext(), R.string.text_select_right_device_and_sync_report);
        } else {
            mTabsActivity.showSyncReportDialog();
            mTabsActivity.syncReport();
            bleManager.setBlePullReportListener(mTabsActivity);
        }
    }

    /**
     * Returns the three page fields by position; position 0, and any position other than 1 or 2,
     * gives the day page.
     */
    private class ReportPagerAdapter extends FragmentPagerAdapter {
        private String[] mTitles;

        ReportPagerAdapter(FragmentManager fm) {
            super(fm);
            // The string array needs at least three entries, one per page.
            mTitles = getResources().getStringArray(R.array.report_page_array);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_WEEK:
                    return mWeekFragment;
                case PAGE_MONTH:
                    return mMonthFragment;
                default:
                    return mDayFragment;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // 页面已创建，补上之前未能发出的加载
            if (mPendingLoad && isPageReady(getItem(mPage))) {
                mPendingLoad = false;
                loadReport(false);
            }
        }
    }
}
