/*
 * Shows one user's sleep report for a single day and lets the user pick another day from a month
 * calendar dialog. getData sends seven requests for that day through the day presenter: summary,
 * radar, sleep cycle, heart rate, breath rate, snore and body movement. Each result comes back
 * through its own show*Succeed or show*Failed callback, which fills or blanks only that section's
 * views. The summary and radar results go to the two pages of an auto carousel. getMonthReport
 * starts the month flow: mDay gives the month to request, the first month result builds the
 * calendar dialog, and tapping a scored day loads that day. A single OnClick handles every
 * registered view on the page and in the dialogs, which all share the one mDialog reference.
 */
package com.obvera.mh.ui.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.adapter.AutoCarouselAdapter;
import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;
import com.obvera.mh.model.BodySignMoveResult;
import com.obvera.mh.model.ChunyuTextResult;
import com.obvera.mh.model.DaySleepCycleResult;
import com.obvera.mh.model.DaySnoreCycleResult;
import com.obvera.mh.model.DaySummaryResult;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.MonthSummaryResult;
import com.obvera.mh.model.RadarResult;
import com.obvera.mh.presenter.impl.SleepReportDayPresenter;
import com.obvera.mh.presenter.impl.SleepReportMonthPresenter;
import com.obvera.mh.presenter.interfaces.ISleepReportDayPresenter;
import com.obvera.mh.presenter.interfaces.ISleepReportMonthPresenter;
import com.obvera.mh.ui.base.BaseScrollAbleFragment;
import com.obvera.mh.ui.interfaces.ISleepReportDayView;
import com.obvera.mh.ui.interfaces.ISleepReportMonthSummaryView;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.CarouselViewPager;
import com.obvera.mh.view.CustomIndicator;
import com.obvera.mh.view.EvaluateView;
import com.obvera.mh.view.SleepStandardView;
import com.obvera.mh.view.chartView.BodyMoveMirrorChartView;
import com.obvera.mh.view.chartView.DaySleepCycleChartView;
import com.obvera.mh.view.chartView.DayTextView;
import com.obvera.mh.view.chartView.SignEnvironmentChartView;
import com.obvera.mh.view.chartView.SignSnoreChartView;
import com.obvera.mh.view.chartView.SleepEvaluateCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Day sleep report page. It is also the view for the month summary presenter, because the calendar
 * dialog that picks a day belongs to this page. Each network section (summary, radar, cycle,
 * heart, breath, snore, body movement) reports back on its own and updates only its own views.
 */
public class SleepReportDayFragment extends BaseScrollAbleFragment
        implements ISleepReportDayView, ISleepReportMonthSummaryView {

    //条件view
    private TextView mDateView;
    /**
     * The month dialog fields (date label, both arrows and the calendar) are bound only in
     * showMonthReportDialog, so they stay null until a month summary has first succeeded.
     */
    private View mPreDateView;
    private View mNextDateView;
    private SleepEvaluateCalendarView mSleepEvaluateCalendarView;
    private ScrollView mScrollView;
    //总评view
    private CarouselViewPager mCarouselViewPager;
    /**
     * Attached in setupViewPager to the carousel's inner ViewPager, so it follows that pager's
     * page changes.
     */
    private CustomIndicator mCustomIndicator;
    //睡眠周期view
    private DaySleepCycleChartView mDaySleepCycleChartView;
    private TextView mDeepPercentView;
    private TextView mLightPercentView;
    private TextView mRemPercentView;
    private TextView mAwakePercentView;
    private TextView mDeepDurationView;
    private TextView mLightDurationView;
    private TextView mRemDurationView;
    private TextView mAwakeDurationView;
    private SleepStandardView mDeepSleepStandardView;
    private SleepStandardView mLightSleepStandardView;
    private SleepStandardView mRemSleepStandardView;
    private SleepStandardView mAwakeSleepStandardView;
    //打鼾
    private SignSnoreChartView mSignSnoreChartView;
    private TextView mSnoreCountView;
    private TextView mSnoreInterruptView;
    //心率/呼吸
    private SignEnvironmentChartView mHeartRateChartView;
    private TextView mAvgHeartRateView;
    private TextView mMaxHeartRateView;
    private TextView mMinHeartRateView;
    private SignEnvironmentChartView mBreathRateChartView;
    private TextView mAvgBreathRateView;
    private TextView mMaxBreathRateView;
    private TextView mMinBreathRateView;
    //体动分析
    private BodyMoveMirrorChartView mBodyMoveChartView;
    private TextView mBodyMoveCountView;
    private TextView mBodyRevolveCountView;
    private EvaluateView mHeartEvaluateView;
    private EvaluateView mBreathEvaluateView;
    private EvaluateView mBodyMoveEvaluateView;
    //解释Dialog
    private Dialog mDialog;
    /**
     * Only mBodyMoveStatusView gets an image in this class, through showStatusImageView in the
     * body movement callback.
     */
    private AppCompatImageView mHeartRateStatusView;
    private AppCompatImageView mBreathRateStatusView;
    private AppCompatImageView mBodyMoveStatusView;
    private View mSleepCycleContainView;
    private View mBodyMoveChartContainView;
    private View mHeartRateChartContainView;
    /**
     * Each no-data view is paired with one chart; the set*ChatShowStatus helpers and the failure
     * callbacks swap the visibility of the two.
     */
    private View mSleepCycleChartNoDataView;
    private View mHeartRateChartNoDataView;
    private View mBreathRateChartNoDataView;
    private View mSnoreChartNoDataView;
    /**
     * Placeholder text read from resources in initFragment; setFormatText shows it for a -1 number
     * or an empty string.
     */
    private String mEmptyStr;
    /**
     * The snore section visibility last requested; setSnoreReportVisibility compares against it,
     * so it starts as false and a first call with false changes nothing.
     */
    private boolean mIsShowPillowChartType;
    /**
     * Starts empty, so getData's inequality check lets the first real day through. getMonthReport
     * and showMonthReportDialog parse this value, so they need a day to have been loaded first.
     */
    private String mDay = "";
    private View mSnoreChartContainView;
    /**
     * Month of the calendar dialog as a "yyyy-MM" string; it is both the request key and the
     * dialog's date label.
     */
    private String mCalendarMonth;
    private int mYear;
    /**
     * Month number from 1 to 12, one more than Calendar.MONTH; isCurrentMonth and getMonthDate
     * convert between the two.
     */
    private int mMonth;
    /**
     * Set by getData; getData(String), getChunyuAdvice and the month requests reuse it.
     */
    private int mUserId;
    /**
     * Both presenters get this fragment as their view, so their results arrive through the show*
     * callbacks below.
     */
    private ISleepReportDayPresenter mSleepReportDayPresenter = new SleepReportDayPresenter(this);
    private ISleepReportMonthPresenter mSleepReportMonthPresenter =
            new SleepReportMonthPresenter(this);
    private LinearLayout mContainView;
    /**
     * Comment block from the latest day summary; getChunyuAdvice only asks for advice when it is
     * present and not empty.
     */
    private DaySummaryResult.Comment mComment;
    //春雨医生建议
    private View mChunyuAdviceView;
    private View mChunyuAdviceCompleteView;
    private View mChunyuAdviceItemView;
    private View mChunyuInquireItemView;
    /**
     * Holds the SleepFragment at index 0 and the RadarFragment at index 1. The summary and radar
     * callbacks cast by index, so the order in setupViewPager must not change.
     */
    private List<Fragment> mAutoFragmentList;
    private ImageView mQuestionBreathStopView;
    private ImageView mQuestionLeaveBedView;
    private ImageView mQuestionCycleView;
    private ImageView mQuestionSnoreView;
    private ImageView mQuestionHeartView;
    private ImageView mQuestionBreathView;
    private ImageView mQuestionBodyMoveView;

    @Override
    protected int getLayoutId() {
        // Layout inflated for this page; every id that initView looks up must exist in it.
        return R.layout.fragment_sleep_report_day_view;
    }

    @Override
    protected void initView() {
        // Looks up every page view from rootView once. Several callbacks below test one of these
        // fields for null before using it.
        mScrollView = (ScrollView) rootView.findViewById(R.id.root_scroll_view);
        mCarouselViewPager = (CarouselViewPager) rootView.findViewById(R.id.carouse_view_pager);
        mCustomIndicator = (CustomIndicator) rootView.findViewById(R.id.indicator_view);
        //睡眠周期chart
        mDaySleepCycleChartView = (DaySleepCycleChartView)
                rootView.findViewById(R.id.sleep_cycle_chart_view);
        mSleepCycleChartNoDataView = rootView.findViewById(R.id.sleep_cycle_chart_no_data_view);
        mHeartRateChartNoDataView = rootView.findViewById(R.id.heart_rate_chart_no_data_view);
        mBreathRateChartNoDataView = rootView.findViewById(R.id.breath_rate_chart_no_data_view);
        mSnoreChartNoDataView = rootView.findViewById(R.id.snore_chart_no_data_view);
        mChunyuAdviceView = rootView.findViewById(R.id.rl_chunyu_advice_contain);
        mChunyuAdviceCompleteView = rootView.findViewById(R.id.rl_chunyu_advice_complete_contain);
        mChunyuAdviceItemView = rootView.findViewById(R.id.advice_item_view);
        mChunyuInquireItemView = rootView.findViewById(R.id.inquire_item_view);

        //睡眠周期数据
        mDeepSleepStandardView = (SleepStandardView) rootView.findViewById(R.id.ssv_deep_sleep);
        mLightSleepStandardView = (SleepStandardView) rootView.findViewById(R.id.ssv_light_sleep);
        mRemSleepStandardView = (SleepStandardView) rootView.findViewById(R.id.ssv_rem);
        mAwakeSleepStandardView = (SleepStandardView) rootView.findViewById(R.id.ssv_awake);

        // 深度睡眠时长
        mDeepDurationView = (TextView)
                rootView.findViewById(R.id.tv_deep_sleep_duration);
        // 浅度睡眠时长
        mLightDurationView = (TextView)
                rootView.findViewById(R.id.tv_light_sleep_duration);
        // 眼动睡眠时长
        mRemDurationView = (TextView)
                rootView.findViewById(R.id.tv_rem_duration);
        // 醒来时长
        mAwakeDurationView = (TextView)
                rootView.findViewById(R.id.tv_awake_duration);
        // 深度睡眠百分比
        mDeepPercentView = (TextView)
                rootView.findViewById(R.id.tv_deep_sleep_percent);
        // 浅度睡眠百分比
        mLightPercentView = (TextView)
                rootView.findViewById(R.id.tv_light_sleep_percent);
        // 眼动睡眠百分比
        mRemPercentView = (TextView)
                rootView.findViewById(R.id.tv_rem_percent);
        // 醒来百分比
        mAwakePercentView = (TextView)
                rootView.findViewById(R.id.tv_awake_percent);

        //打鼾
        mSignSnoreChartView = (SignSnoreChartView)
                rootView.findViewById(R.id.sec_snore_rate);
        //心率
        mHeartRateChartView = (SignEnvironmentChartView)
                rootView.findViewById(R.id.sec_heart_rate);
        //呼吸
        mBreathRateChartView = (SignEnvironmentChartView)
                rootView.findViewById(R.id.sec_breath);
        //体动
        mBodyMoveChartView = (BodyMoveMirrorChartView)
                rootView.findViewById(R.id.bmc_body_move);
        //平均心率
        mAvgHeartRateView = (TextView)
                rootView.findViewById(R.id.tv_avg_heart_rate);
        //最高心率
        mMaxHeartRateView = (TextView)
                rootView.findViewById(R.id.tv_max_heart_rate);
        //最低心率
        mMinHeartRateView = (TextView)
                rootView.findViewById(R.id.tv_min_heart_rate);
        //平均呼吸率
        mAvgBreathRateView = (TextView)
                rootView.findViewById(R.id.tv_breath_rate);
        //最高呼吸率
        mMaxBreathRateView = (TextView)
                rootView.findViewById(R.id.tv_max_breath_rate);
        //最低呼吸率
        mMinBreathRateView = (TextView)
                rootView.findViewById(R.id.tv_min_breath_rate);
        //体动/翻身
        mBodyMoveCountView = (TextView)
                rootView.findViewById(R.id.tv_body_move);
        mBodyRevolveCountView = (TextView)
                rootView.findViewById(R.id.tv_body_revolve);
        //打鼾次数
        mSnoreCountView = (TextView)
                rootView.findViewById(R.id.tv_snore_count);
        //打鼾干预
        mSnoreInterruptView = (TextView)
                rootView.findViewById(R.id.tv_interrupt_count);
        // Section containers; setSnoreReportVisibility shows or hides the snore one as a whole.
        mSleepCycleContainView = rootView.findViewById(R.id.fl_sleep_cycle_chart_contain_view);
        mSnoreChartContainView = rootView.findViewById(R.id.rl_snore_chart_contain);
        mBodyMoveChartContainView = rootView.findViewById(R.id.rl_body_move_chart_contain);
        mHeartRateChartContainView = rootView.findViewById(R.id.rl_heart_rate_chart_contain_view);

        mContainView = (LinearLayout) rootView.findViewById(R.id.contain_view);
        // 心率statusImageView
        mHeartRateStatusView = (AppCompatImageView)
                rootView.findViewById(R.id.aiv_heart_rate_status);
        // 呼吸率statusImageView
        mBreathRateStatusView = (AppCompatImageView)
                rootView.findViewById(R.id.aiv_breath_rate_status);
        // 体动statusImageView
        mBodyMoveStatusView = (AppCompatImageView)
                rootView.findViewById(R.id.aiv_body_move_status);
        mHeartEvaluateView = (EvaluateView) rootView.findViewById(R.id.ev_heart_rate);
        mBreathEvaluateView = (EvaluateView) rootView.findViewById(R.id.ev_breath_rate);
        mBodyMoveEvaluateView = (EvaluateView) rootView.findViewById(R.id.ev_body_move);
        mQuestionBreathStopView = (ImageView) rootView.findViewById(R.id.aiv_breath_stop_help);
        mQuestionLeaveBedView = (ImageView) rootView.findViewById(R.id.aiv_leave_bed_help);
        mQuestionCycleView =
                (ImageView) rootView.findViewById(R.id.aiv_day_sleep_cycle_question);
        mQuestionSnoreView = (ImageView) rootView.findViewById(R.id.aiv_day_snore_question);
        mQuestionHeartView = (ImageView) rootView.findViewById(R.id.aiv_day_heart_rate_question);
        mQuestionBreathView = (ImageView) rootView.findViewById(R.id.aiv_day_breath_rate_question);
        mQuestionBodyMoveView = (ImageView) rootView.findViewById(R.id.aiv_day_body_move_question);
    }

    @Override
    protected void setViewListener() {
        // Routes these page views to OnClick; views inside dialogs are registered when each dialog
        // is built.
        mQuestionBreathStopView.setOnClickListener(this);
        mQuestionLeaveBedView.setOnClickListener(this);
        mQuestionCycleView.setOnClickListener(this);
        mQuestionSnoreView.setOnClickListener(this);
        mQuestionHeartView.setOnClickListener(this);
        mQuestionBreathView.setOnClickListener(this);
        mQuestionBodyMoveView.setOnClickListener(this);
        mChunyuAdviceView.setOnClickListener(this);
        mChunyuAdviceItemView.setOnClickListener(this);
        mChunyuInquireItemView.setOnClickListener(this);
    }

    @Override
    protected void initFragment() {
        // The list must exist before setupViewPager adds the two carousel pages to it.
        mAutoFragmentList = new ArrayList<>();
        setupViewPager();
        // Loaded here, before any result can reach setFormatText, which shows it for empty values.
        mEmptyStr = getString(R.string.text_empty);
        //根据系统语言切换春雨建议的展示样式
        setChunyuView();
    }

    @Override
    public void onStart() {
        // Only defers to the superclass.
        super.onStart();
    }

    @Override
    protected void OnClick(View v) {
        // Page and dialog views all send their clicks here, so one switch on the view id covers
        // both.
        int id = v.getId();
        switch (id) {
            case R.id.aiv_leave_bed_help:
            case R.id.aiv_breath_stop_help:
            case R.id.aiv_day_sleep_cycle_question:
            case R.id.aiv_day_snore_question:
            case R.id.aiv_day_heart_rate_question:
            case R.id.aiv_day_breath_rate_question:
            case R.id.aiv_day_body_move_question:
                // All seven help icons open the same explanation dialog; the clicked id picks its
                // title and text.
                showExplainDialog(id);
                break;
            case R.id.empty_view:
            case R.id.close_view:
                // These ids exist only inside dialogs built by this class, so mDialog holds the
                // dialog that was tapped.
                mDialog.cancel();
                break;
            case R.id.aiv_previous:
                // Moves the calendar one month back or forward and requests that month again.
                getMonthSummary(-1);
                break;
            case R.id.aiv_next:
                getMonthSummary(+1);
                break;
            case R.id.month_evaluate_item:
                // Calendar items are DayTextView cells; a score of -1 marks a day with no report,
                // and tapping it does nothing and leaves the dialog open.
                DayTextView dayTextView = (DayTextView) v;
                if (dayTextView.getScore() != -1) {
                    mDialog.cancel();
                    // The chosen day is posted on the EventBus so other subscribers can follow the
                    // selection, then getData loads it for the same user with the loading dialog
                    // shown.
                    String day = dayTextView.getData();
                    EventBus.getDefault()
                            .post(new MessageEvent("message_get_day_report_from_day_page",
                                    day));
                    getData(day);
                }
                break;
            case R.id.rl_chunyu_advice_contain:
            case R.id.advice_item_view:
                // The collapsed advice container and the advice item both ask for the advice text.
                getChunyuAdvice();
                break;
            case R.id.inquire_item_view:
                // Only posts an event; whatever subscribes to it carries out the navigation.
                EventBus.getDefault()
                        .post(new MessageEvent("message_go_to_chunyu_doctor"));
                break;
            default:
                break;
        }
    }

    @Override
    public void showGetChunyuTextSucceed(ChunyuTextResult chunyuTextResult) {
        // Hides the loading dialog that getChunyuAdvice showed before opening the advice dialog.
        MUtil.hideLoadingDialog();
        showChunyuAdviceDialog(chunyuTextResult.data);
    }

    @Override
    public void showGetChunyuTextFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(getActivity(), R.string.sleep_report_chunyu_advice_get_fail);
    }

    @Override
    public void showGetSummarySucceed(DaySummaryResult daySummaryResult) {
        // The summary goes to the first carousel page. Its comment is kept for a later advice
        // request. Only this callback and its failure hide the loading dialog and post the
        // refresh-finished event, so they mark the end of a day load.
        if (mAutoFragmentList != null) {
            Fragment fragment = mAutoFragmentList.get(0);
            if (fragment != null) {
                mComment = daySummaryResult.data.comment;
                ((SleepFragment) fragment).setData(daySummaryResult);
                MUtil.hideLoadingDialog();
                EventBus.getDefault().post(new MessageEvent("message_refresh_finish"));
            }
        }
    }

    @Override
    public void showGetSummaryFailed(String error) {
        // Clears the loading state even on failure, so the refresh event still ends whatever waits
        // for it.
        KLog.e("showGetSummaryFailed");
        MUtil.hideLoadingDialog();
        EventBus.getDefault().post(new MessageEvent("message_refresh_finish"));
    }

    @Override
    public void showGetRadarMapSucceed(RadarResult radarResult) {
        if (mAutoFragmentList != null) {
            // The radar data goes to the second carousel page.
            Fragment fragment = mAutoFragmentList.get(1);
            if (fragment != null) {
                ((RadarFragment) fragment).setData(radarResult.data);
            }
        }
    }

    @Override
    public void showGetRadarMapFailed(String error) {
        // Only logs, so the radar page keeps whatever it showed before.
        KLog.e("showGetRadarMapFailed");
    }

    @Override
    public void showGetSleepCycleSucceed(DaySleepCycleResult daySleepCycleResult) {
        // Skips the update if the views have not been bound.
        if (mDeepSleepStandardView != null) {
            DaySleepCycleResult.Data data = daySleepCycleResult.data;
            //深度睡眠比率
            int deep = data.deep.duration_minute;
            mDeepSleepStandardView.setSleepTimeAndType(deep, 0);
            //深度睡眠睡时长
            setFormatText(mDeepDurationView, deep, 0);
            //深度睡眠百分比
            mDeepPercentView.setText(data.deep.percent + "%");
            //浅度睡眠比率
            int light = data.light.duration_minute;
            mLightSleepStandardView.setSleepTimeAndType(light, 1);
            //浅度睡眠睡时长
            setFormatText(mLightDurationView, light, 0);
            //浅度睡眠百分比
            mLightPercentView.setText(data.light.percent + "%");
            //眼动睡眠比率
            int rem = data.rem.duration_minute;
            mRemSleepStandardView.setSleepTimeAndType(rem, 2);
            //眼动睡眠睡时长
            setFormatText(mRemDurationView, rem, 0);
            //眼动睡眠百分比
            mRemPercentView.setText(data.rem.percent + "%");
            //醒来比率
            int awake = data.awake.duration_minute;
            mAwakeSleepStandardView.setSleepTimeAndType(awake, 3);
            //醒来时长
            setFormatText(mAwakeDurationView, awake, 0);
            //醒来百分比
            mAwakePercentView.setText(data.awake.percent + "%");
            // 睡眠周期
            if (data.duration_chart != null && data.duration_chart.fragment != null
                    && !data.duration_chart.fragment.isEmpty()) {
                mSleepCycleChartNoDataView.setVisibility(View.GONE);
                mDaySleepCycleChartView.setVisibility(View.VISIBLE);
                mDaySleepCycleChartView.setChartData(
                        daySleepCycleResult.data.duration_chart.fragment);
            } else {
                mSleepCycleChartNoDataView.setVisibility(View.VISIBLE);
                mDaySleepCycleChartView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showGetSleepCycleFailed(String error) {
        KLog.e("showGetSleepCycleFailed");
        // Shows the placeholder but leaves the stage numbers as they were.
        if (mSleepCycleChartNoDataView != null) {
            mSleepCycleChartNoDataView.setVisibility(View.VISIBLE);
            mDaySleepCycleChartView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showGetBodySignHeartSucceed(BodySignHeartResult bodySignHeartResult) {
        // With no sleep period the chart is cleared and hidden and the numbers keep their old
        // text. Otherwise getRightString turns each -1 value into "--". The chart stays visible
        // only when the average is not -1.
        BodySignHeartResult.Data data = bodySignHeartResult.data;
        //睡眠时间段为空
        if (data.sleep_data == null) {
            mHeartRateChartView.setChartData(null, null);
            setHeartRateChatShowStatus(false);
        } else {
            if (mAvgHeartRateView != null) {
                //平均心率
                mAvgHeartRateView.setText(getRightString(data.heartbeat_avg));
                //最高心率
                mMaxHeartRateView.setText(getString(R.string.text_highest,
                        getRightString(data.heartbeat_top),
                        getString(R.string.text_heart_rate_unit)));
                //最低心率
                mMinHeartRateView.setText(getString(R.string.text_lowest,
                        getRightString(data.heartbeat_bottom),
                        getString(R.string.text_heart_rate_unit)));
                mHeartEvaluateView.setShowText(data.rank);
                mHeartRateChartView.setChartData(data.sleep_data.fragment, data.fragment);
                setHeartRateChatShowStatus(data.heartbeat_avg != -1);
            }
        }
    }

    @Override
    public void showGetBodySignHeartFailed(String error) {
        KLog.e("showGetBodySignHeartFailed");
        // INVISIBLE rather than GONE, so the chart keeps its space while the placeholder is shown.
        mHeartRateChartView.setVisibility(View.INVISIBLE);
        mHeartRateChartNoDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGetBodySignBreathSucceed(BodySignBreathResult bodySignBreathResult) {
        // Follows the heart rate flow: a missing sleep period hides the chart, -1 values show
        // "--", and the chart is shown only when the average is not -1.
        BodySignBreathResult.Data data = bodySignBreathResult.data;
        //睡眠时间段为空
        if (data.sleep_data == null) {
            mBreathRateChartView.setChartData(null, null);
            setBreathRateChatShowStatus(false);
        } else {
            if (mAvgBreathRateView != null) {
                //平均呼吸率
                mAvgBreathRateView.setText(getRightString(data.breathrate_avg));
                //最高呼吸率
                mMaxBreathRateView.setText(getString(R.string.text_highest,
                        getRightString(data.breathrate_top),
                        getString(R.string.text_avg_unit)));
                //最低呼吸率
                mMinBreathRateView.setText(getString(R.string.text_lowest,
                        getRightString(data.breathrate_bottom),
                        getString(R.string.text_avg_unit)));
                mBreathEvaluateView.setShowText(data.rank);
                mBreathRateChartView.setChartData(data.sleep_data.fragment, data.fragment);
                setBreathRateChatShowStatus(data.breathrate_avg != -1);
            }
        }
    }

    @Override
    public void showGetBodySignBreathFailed(String error) {
        KLog.e("showGetBodySignBreathFailed");
        // Hides the chart without freeing its space and shows the placeholder, like the heart rate
        // failure.
        mBreathRateChartView.setVisibility(View.INVISIBLE);
        mBreathRateChartNoDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGetBodySignMoveSucceed(BodySignMoveResult bodySignMoveResult) {
        // The counts, rank text and trend arrow are set whether or not a sleep period exists; only
        // the chart input depends on it.
        BodySignMoveResult.Data data = bodySignMoveResult.data;
        //体动次数
        mBodyMoveCountView.setText(getRightString(data.body_move));
        //翻身次数
        mBodyRevolveCountView.setText(getRightString(data.body_revolve));
        //评价文字
        mBodyMoveEvaluateView.setShowText(data.body_revolve_rank);
        // The trend string becomes an up, down or flat arrow, or hides the icon.
        showStatusImageView(mBodyMoveStatusView, data.body_revolve_tend);
        if (data.sleep_data == null) {
            // The chart gets three nulls when there is no sleep period; with one it gets that
            // period plus the move and turn fragments.
            mBodyMoveChartView.setChartData(null, null, null);
        } else {
            mBodyMoveChartView.setChartData(data.sleep_data.fragment,
                    data.fragment_move, data.fragment_revolve);
        }
    }

    @Override
    public void showGetBodySignMoveFailed(String error) {
        // Only logs, so the body movement section keeps its previous values.
        KLog.e("showGetBodySignMoveFailed");
    }

    @Override
    public void showGetSnoreCycleSucceed(DaySnoreCycleResult daySnoreCycleResult) {
        if (mSnoreCountView != null) {
            // The counts show "--" for -1. The chart gets the sleep period, the snore fragments
            // and the interventions, and it is shown only when the snore count is not -1.
            DaySnoreCycleResult.Data data = daySnoreCycleResult.data;
            //打鼾次数
            mSnoreCountView.setText(getRightString(data.snore_num));
            //打鼾干预
            mSnoreInterruptView.setText(getRightString(data.intervention_num));
            mSignSnoreChartView.setChartData(data.sleep_data.fragment, data.fragment,
                    data.intervention);
            setSnoreChatShowStatus(data.snore_num != -1);
        }
    }

    @Override
    public void showGetSnoreCycleFailed(String error) {
        KLog.e("showGetSnoreCycleFailed");
        // Hides the snore chart and shows its placeholder.
        setSnoreChatShowStatus(false);
    }

    @Override
    public void showGetMonthSummarySucceed(MonthSummaryResult monthSummaryResult) {
        // Hides the loading dialog shown by getMonthReport or getMonthSummary.
        MUtil.hideLoadingDialog();
        // The dialog is built only when mDialog is null or not showing. On an arrow press it is
        // already open, so only its calendar is refreshed.
        if (mDialog == null || !mDialog.isShowing()) {
            showMonthReportDialog();
        }
        MonthSummaryResult.Data data = monthSummaryResult.data;
        // Fills the calendar with the month's daily data and the best date.
        mSleepEvaluateCalendarView.setDateAndData(data.chart_data, data.best_date);
    }

    @Override
    public void showGetMonthSummaryFailed(String error) {
        MUtil.hideLoadingDialog();
        // On failure the toast shows and an open month dialog keeps its earlier contents.
        MUtil.showToast(getActivity(), R.string.text_loading_data_fail);
    }

    private void setChunyuAdviceView() {
        // Hides the advice container when the system language is not "zh", the language of
        // Locale.CHINA.
        String language = getResources().getConfiguration().locale.getLanguage();
        if (!language.equals(Locale.CHINA.getLanguage())) {
            mChunyuAdviceView.setVisibility(View.GONE);
        }
    }

    private void setupViewPager() {
        // The order of these two adds fixes the indexes that the summary and radar callbacks read.
        mAutoFragmentList.add(new SleepFragment());
        mAutoFragmentList.add(new RadarFragment());
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        // The adapter pages over the shared list, and the indicator follows the carousel's inner
        // pager.
        AutoCarouselAdapter adapter = new AutoCarouselAdapter(fragmentManager, mAutoFragmentList);
        mCarouselViewPager.setAdapter(adapter);
        mCustomIndicator.setViewPager(mCarouselViewPager.getViewPager());
    }

    /**
     * @param text        TextView
     * @param obj         设置内容
     * @param setTextMode 0: 分钟时长（8hr30 / 30min），1: 数字，2: 字符串；值为-1或空时显示占位文字
     */
    private void setFormatText(TextView text, Object obj, int setTextMode) {
        // In mode 0, 510 becomes "8hr30", 60 becomes "1hr0" because minutes are not zero-padded,
        // and 45 becomes "45min". A mode other than 0, 1 or 2 leaves the text empty. obj must be
        // an Integer for modes 0 and 1 and a String for mode 2, or the cast throws.
        String tmpString = "";
        switch (setTextMode) {
            case 0:
                int sleepMin = (int) obj;
                //睡眠时间（分）
                if (sleepMin == -1) {
                    tmpString = mEmptyStr;
                } else if (sleepMin >= 60) {
                    //大于1个小时显示
                    int hour = sleepMin / 60;
                    int min = sleepMin % 60;
                    tmpString = hour + "hr" + min;
                } else {
                    tmpString = sleepMin + "min";
                }
                break;
            case 1:
                int num = (int) obj;
                if (num == -1) {
                    tmpString = mEmptyStr;
                } else {
                    tmpString = "" + num;
                }
                break;
            case 2:
                String str = (String) obj;
                if (TextUtils.isEmpty(str)) {
                    tmpString = mEmptyStr;
                } else {
                    tmpString = str;
                }
            default:
                break;
        }
        text.setText(tmpString);
    }

    private void showStatusImageView(AppCompatImageView imageView, String status) {
        // Maps "up", "down" and "-" to an up, down or flat icon. Any other string hides the icon
        // with INVISIBLE, so it keeps its space. A null status throws, because a Java switch on a
        // String does.
        int rsId = -1;
        switch (status) {
            case "up":
                rsId = R.drawable.ic_arrow_up;
                break;
            case "down":
                rsId = R.drawable.ic_arrow_down;
                break;
            case "-":
                rsId = R.drawable.ic_flat;
                break;
            default:
        }
        if (rsId == -1) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(rsId);
        }
    }

    private String getRightString(int value) {
        // -1 marks a missing value and shows as "--"; any other value, for example 72, shows as
        // "72".
        if (value == -1) {
            return "--";
        } else {
            return value + "";
        }
    }

    private void showExplainDialog(int id) {
        // Builds a new dialog on each tap and replaces the mDialog reference. Touching outside
        // does not close it; tapping empty_view cancels it through OnClick.
        mDialog = new Dialog(getContext(), R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_explain);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.findViewById(R.id.empty_view).setOnClickListener(this);
        TextView titleView = (TextView) mDialog.findViewById(R.id.title_view);
        TextView contentView = (TextView) mDialog.findViewById(R.id.content_view);
        // The title and text are looked up by the id of the help icon that was tapped.
        titleView.setText(MUtil.getExplainTitle(id));
        contentView.setText(MUtil.getExplainContent(id));
        mDialog.show();
    }

    //春雨医生解释，内容为空的选项不展示
    private void showChunyuAdviceDialog(ChunyuTextResult.Data data) {
        // Closes only through close_view in OnClick, since touching outside is disabled.
        mDialog = new Dialog(getContext(), R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_chunyu_advice);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.findViewById(R.id.close_view).setOnClickListener(this);
        TextView adviceSleepLenView =
                (TextView) mDialog.findViewById(R.id.sleep_len_content_view);
        TextView adviceAsleepView =
                (TextView) mDialog.findViewById(R.id.asleep_content_view);
        TextView adviceDeepView =
                (TextView) mDialog.findViewById(R.id.deep_content_view);
        TextView adviceRemView =
                (TextView) mDialog.findViewById(R.id.rem_content_view);
        TextView lightView =
                (TextView) mDialog.findViewById(R.id.light_content_view);
        TextView breathAvgView =
                (TextView) mDialog.findViewById(R.id.breath_avg_content_view);
        TextView heartAvgView =
                (TextView) mDialog.findViewById(R.id.heart_avg_content_view);
        TextView snoreInterventionView =
                (TextView) mDialog.findViewById(R.id.snore_intervention_content_view);
        TextView bodyMoveView =
                (TextView) mDialog.findViewById(R.id.body_move_content_view);
        TextView scoreView =
                (TextView) mDialog.findViewById(R.id.score_content_view);

        View adviceSleepLenTitleView = mDialog.findViewById(R.id.sleep_len_title_view);
        View adviceAsleepTitleView = mDialog.findViewById(R.id.asleep_title_view);
        View adviceDeepTitleView = mDialog.findViewById(R.id.deep_title_view);
        View adviceRemTitleView = mDialog.findViewById(R.id.rem_title_view);
        View lightTitleView = mDialog.findViewById(R.id.light_title_view);
        View breathAvgTitleView = mDialog.findViewById(R.id.breath_avg_title_view);
        View heartAvgTitleView = mDialog.findViewById(R.id.heart_avg_title_view);
        View snoreInterventionTitleView = mDialog.findViewById(R.id.snore_intervention_title_view);
        View bodyMoveTitleView = mDialog.findViewById(R.id.body_move_title_view);
        View scoreTitleView = mDialog.findViewById(R.id.score_title_view);

        // Each of the ten sections gets its text first. A section whose text equals "" then has
        // both its title and its content set to GONE.
        adviceSleepLenView.setText(data.sleep_len);
        adviceAsleepView.setText(data.asleep);
        adviceDeepView.setText(data.deep);
        adviceRemView.setText(data.rem);
        lightView.setText(data.light);
        breathAvgView.setText(data.breath_avg);
        heartAvgView.setText(data.heart_avg);
        snoreInterventionView.setText(data.snore_intervention);
        bodyMoveView.setText(data.body_move);
        scoreView.setText(data.score);
        adviceSleepLenView.setVisibility(data.sleep_len.equals("") ? View.GONE : View.VISIBLE);
        adviceSleepLenTitleView.setVisibility(data.sleep_len.equals("") ? View.GONE : View.VISIBLE);

        adviceAsleepView.setVisibility(data.asleep.equals("") ? View.GONE : View.VISIBLE);
        adviceAsleepTitleView.setVisibility(data.asleep.equals("") ? View.GONE : View.VISIBLE);

        adviceDeepView.setVisibility(data.deep.equals("") ? View.GONE : View.VISIBLE);
        adviceDeepTitleView.setVisibility(data.deep.equals("") ? View.GONE : View.VISIBLE);

        adviceRemView.setVisibility(data.rem.equals("") ? View.GONE : View.VISIBLE);
        adviceRemTitleView.setVisibility(data.rem.equals("") ? View.GONE : View.VISIBLE);

        adviceDeepView.setVisibility(data.deep.equals("") ? View.GONE : View.VISIBLE);
        adviceDeepTitleView.setVisibility(data.deep.equals("") ? View.GONE : View.VISIBLE);

        lightView.setVisibility(data.light.equals("") ? View.GONE : View.VISIBLE);
        lightTitleView.setVisibility(data.light.equals("") ? View.GONE : View.VISIBLE);

        breathAvgView.setVisibility(data.breath_avg.equals("") ? View.GONE : View.VISIBLE);
        breathAvgTitleView.setVisibility(data.breath_avg.equals("") ? View.GONE : View.VISIBLE);

        heartAvgView.setVisibility(data.heart_avg.equals("") ? View.GONE : View.VISIBLE);
        heartAvgTitleView.setVisibility(data.heart_avg.equals("") ? View.GONE : View.VISIBLE);

        snoreInterventionTitleView.setVisibility(data.snore_intervention.equals("") ?
                View.GONE : View.VISIBLE);
        snoreInterventionView.setVisibility(data.snore_intervention.equals("") ?
                View.GONE : View.VISIBLE);

        bodyMoveView.setVisibility(data.body_move.equals("") ? View.GONE : View.VISIBLE);
        bodyMoveTitleView.setVisibility(data.body_move.equals("") ? View.GONE : View.VISIBLE);

        scoreView.setVisibility(data.score.equals("") ? View.GONE : View.VISIBLE);
        scoreTitleView.setVisibility(data.score.equals("") ? View.GONE : View.VISIBLE);

        mDialog.show();
    }

    /**
     * Binds the calendar, date label and arrow fields that getMonthSummary and
     * showGetMonthSummarySucceed use, so it must run before either of them. mDay needs at least 7
     * characters for the substring.
     */
    public void showMonthReportDialog() {
        // Rebuilds the dialog and rebinds the calendar, label and arrow fields each time, so later
        // arrow presses update the views in the newest dialog.
        mDialog = new Dialog(getContext(), R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_month_report);
        mDialog.setCanceledOnTouchOutside(false);
        mSleepEvaluateCalendarView = (SleepEvaluateCalendarView)
                mDialog.findViewById(R.id.sec_month_fragment);
        mDateView = (TextView) mDialog.findViewById(R.id.tv_select_date);
        mNextDateView = mDialog.findViewById(R.id.aiv_next);
        mPreDateView = mDialog.findViewById(R.id.aiv_previous);
        mDialog.findViewById(R.id.empty_view).setOnClickListener(this);
        mSleepEvaluateCalendarView.setItemOnClickListener(this);
        // Replaced below by mCalendarMonth, so the label finally shows the requested month.
        mDateView.setText(mDay.substring(0, 7));

        // When the shown month is the current month, the next arrow is disabled and dimmed to half
        // alpha, so the calendar cannot move past the current month.
        mNextDateView.setEnabled(!isCurrentMonth());
        mNextDateView.setAlpha(isCurrentMonth() ? 0.5f : 1f);
        mNextDateView.setOnClickListener(this);
        // Both arrows and the cells are handled in OnClick; the arrows go through getMonthSummary.
        mPreDateView.setOnClickListener(this);
        mDateView.setOnClickListener(this);
        mDateView.setText(mCalendarMonth);
        mDialog.show();
    }

    private void showSleepCycleExplain() {
        // Same dialog setup as the explanation dialog, with close_view wired to cancel it in
        // OnClick.
        mDialog = new Dialog(getContext(), R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_sleep_cycle_explain);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.findViewById(R.id.close_view).setOnClickListener(this);
        mDialog.show();
    }

    private void getChunyuAdvice() {
        // Without a summary comment it only shows a toast. Otherwise it shows the loading dialog,
        // and the advice callbacks hide it again.
        if (mComment == null || mComment.isEmpty()) {
            MUtil.showToast(getActivity(), getString(R.string.sleep_report_chunyu_advice_none));
        } else {
            MUtil.showLoadingDialog(getActivity(), null);
            String language = getResources().getConfiguration().locale.getLanguage();
            // Locale.CHINESE.toString() is "zh", so a Chinese system language sends "chinese" and
            // every other language sends "English".
            if (language.equals(Locale.CHINESE.toString())) {
                language = "chinese";
            } else {
                language = "English";
            }
            // Asks for advice on the current user and day that getData last stored.
            mSleepReportDayPresenter.getChunyuTextToServer(mUserId, mDay, language);
        }
    }

    private void setHeartRateChatShowStatus(boolean isShow) {
        // The chart becomes INVISIBLE rather than GONE, so it keeps its layout space while the
        // no-data view is visible.
        if (isShow) {
            mHeartRateChartView.setVisibility(View.VISIBLE);
            mHeartRateChartNoDataView.setVisibility(View.GONE);
        } else {
            mHeartRateChartView.setVisibility(View.INVISIBLE);
            mHeartRateChartNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private void setSnoreChatShowStatus(boolean isShow) {
        // Same swap as the heart rate helper, for the snore chart and its placeholder.
        if (isShow) {
            mSignSnoreChartView.setVisibility(View.VISIBLE);
            mSnoreChartNoDataView.setVisibility(View.GONE);
        } else {
            mSignSnoreChartView.setVisibility(View.INVISIBLE);
            mSnoreChartNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private void setBreathRateChatShowStatus(boolean isShow) {
        // Same swap as the heart rate helper, for the breath chart and its placeholder.
        if (isShow) {
            mBreathRateChartView.setVisibility(View.VISIBLE);
            mBreathRateChartNoDataView.setVisibility(View.GONE);
        } else {
            mBreathRateChartView.setVisibility(View.INVISIBLE);
            mBreathRateChartNoDataView.setVisibility(View.VISIBLE);
        }
    }


    private boolean isCurrentMonth() {
        // Compares mYear and mMonth with the device clock; Calendar.MONTH counts from 0, so it is
        // shifted by one to match mMonth.
        Calendar cal = Calendar.getInstance();
        int currYear = cal.get(Calendar.YEAR);
        int currMonth = cal.get(Calendar.MONTH) + 1;
        return (currYear == mYear) && (currMonth == mMonth);
    }

    private void getMonthDate(int operate) {
        // Pins the day to 1 before adding months, so a day number such as 31 cannot spill into
        // another month. Calendar.add carries the year, so month 12 plus one gives month 1 of the
        // next year, and month 1 minus one gives month 12 of the year before.
        Calendar cal = Calendar.getInstance();
        cal.set(mYear, mMonth - 1, 1);
        cal.add(Calendar.MONTH, operate);
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH) + 1;
    }

    private void getMonthSummary(int operate) {
        getMonthDate(operate);
        // Locale.US keeps the digits ASCII; "%02d" pads month 3 to "03" for the request key and
        // the label.
        mCalendarMonth = String.format(Locale.US, "%04d-%02d", mYear, mMonth);
        mSleepReportMonthPresenter.getSummaryToServer(mUserId, mCalendarMonth);
        // Uses fields bound by showMonthReportDialog, so this runs only from the arrows inside
        // that dialog. The loading dialog shown last is hidden by the month callbacks.
        mDateView.setText(mCalendarMonth);

        mNextDateView.setAlpha(isCurrentMonth() ? 0.5f : 1f);
        mNextDateView.setEnabled(!isCurrentMonth());
        MUtil.showLoadingDialog(getActivity(), null);
    }

    private void setChunyuView() {
        // For "zh" the full advice block is shown and the tap-to-open container is hidden; every
        // other language gets the opposite.
        String language = getResources().getConfiguration().locale.getLanguage();
        if (!language.equals(Locale.CHINA.getLanguage())) {
            mChunyuAdviceView.setVisibility(View.VISIBLE);
            mChunyuAdviceCompleteView.setVisibility(View.GONE);
        } else {
            mChunyuAdviceView.setVisibility(View.GONE);
            mChunyuAdviceCompleteView.setVisibility(View.VISIBLE);
        }
    }

    public void getData(int userId, String day, boolean isShow, boolean isForced) {
        // Loads only when the user or day differs from the stored one, or when forced. The new
        // user and day are stored first so later advice and month requests use them.
        if (userId != mUserId || !day.equals(mDay) || isForced) {
            mUserId = userId;
            mDay = day;
            // Seven independent requests, each answered through its own show* callback; only the
            // summary callbacks hide the loading dialog shown below.
            mSleepReportDayPresenter.getDaySummaryToServer(day, userId);
            mSleepReportDayPresenter.getRadarMapToServer(day, userId);
            mSleepReportDayPresenter.getSleepCycleToServer(day, userId);
            mSleepReportDayPresenter.getBodySignHeartToServer(day, userId);
            mSleepReportDayPresenter.getBodySigBreathToServer(day, userId);
            mSleepReportDayPresenter.getSnoreCycleToServer(day, userId);
            mSleepReportDayPresenter.getBodySigMoveToServer(day, userId);
            if (isShow) {
                MUtil.showLoadingDialog(getActivity(), null);
            }
        }
    }

    public void getData(String day) {
        // Keeps the current user and shows the loading dialog, but does not force a reload of the
        // same day.
        getData(mUserId, day, true, false);
    }

    public void setSnoreReportVisibility(boolean isShow) {
        // Acts only when the value changes. The flag is stored even while the container is still
        // null, so a later call with the same value does not apply it.
        if (mIsShowPillowChartType != isShow) {
            mIsShowPillowChartType = isShow;
            if (mSnoreChartContainView != null) {
                mSnoreChartContainView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }

    }


    public ScrollView getRootScrollView() {
        // Returns the scroll view bound in initView, or null before that.
        return mScrollView;
    }

    /**
     * Seeds the calendar month from mDay: the first two '-' separated parts become mYear and the
     * 1-based mMonth. A mDay without a '-' throws here. The dialog itself opens in
     * showGetMonthSummarySucceed.
     */
    public void getMonthReport() {
        // The loading dialog is hidden by either month summary callback.
        MUtil.showLoadingDialog(getActivity(), null);
        String[] str = mDay.split("-");
        mYear = Integer.parseInt(str[0]);
        mMonth = Integer.parseInt(str[1]);
        // A day whose month part is 7 gives mMonth 7, shown as "07" in the "yyyy-MM" key.
        mCalendarMonth = String.format(Locale.US, "%04d-%02d", mYear, mMonth);
        mSleepReportMonthPresenter.getSummaryToServer(mUserId, mCalendarMonth);
    }
}
