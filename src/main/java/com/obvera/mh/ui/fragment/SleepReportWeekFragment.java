/*
 * Shows one week of sleep results for a user: getData sends seven presenter requests for a user
 * and date range, and the presenter answers through the showGet...Succeed/Failed callbacks, which
 * fill average text views and hand chart data to the chart views. The last user and week are
 * cached in fields so a repeated getData with the same arguments sends nothing unless a refresh is
 * forced. The loading dialog opens after the requests go out and closes only in the summary
 * callbacks, which also post the refresh-finish event. Help icons open an explanation dialog, and
 * clicking a day in the evaluation chart posts an event carrying that day's date.
 */
package com.obvera.mh.ui.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.model.BodyMoveResult;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;
import com.obvera.mh.model.TwoValueChartBean;
import com.obvera.mh.model.WeekBreathResult;
import com.obvera.mh.model.WeekHeartResult;
import com.obvera.mh.model.WeekSummaryResult;
import com.obvera.mh.presenter.impl.SleepReportWeekPresenter;
import com.obvera.mh.presenter.interfaces.ISleepReportWeekPresenter;
import com.obvera.mh.ui.base.BaseScrollAbleFragment;
import com.obvera.mh.ui.interfaces.ISleepReportWeekView;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.chartView.EvaluateChatView;
import com.obvera.mh.view.chartView.EvaluateChatView_A;
import com.obvera.mh.view.chartView.WeekSignChartView;
import com.obvera.mh.view.chartView.WeekSleepCycleChartView;
import com.obvera.mh.view.chartView.WeekSleepTimeChartView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as both the view the presenter reports to and the click listener for its help icons, chart
 * items and dialog close area, so every click lands in OnClick.
 */
public class SleepReportWeekFragment extends BaseScrollAbleFragment implements ISleepReportWeekView {

    private LinearLayout mContainView;
    private ScrollView mScrollView;             //外层上下滑动滚动View（滑动列表）


    //Presenter
    private ISleepReportWeekPresenter mSleepReportWeekPresenter;

    //Week Summary View Layout
    private TextView mBestSleepDayView;         //最佳睡眠日TextView
    private TextView mAvgScoreView;             //周平均分TextView
    private TextView mWorkDayScoreView;         //工作日平均分TextView
    private TextView mWeekendScoreView;         //周末平均分TextView

    //Sleep Time Layout
    private TextView mAvgSleepTimeView;         //周平均睡眠时长TextView

    //Sleep Cycle Layout
    private TextView mAvgDeepSleepTimeView;     //周平均深睡时间TextView

    //Snore Layout
    private TextView mAvgSnoreView;             //周平均打鼾次数TextView
    private TextView mAvgInterruptView;         //周平均干预次数TextView
    private TextView mAvgHeartRateView;         //周平均心率TextView
    private TextView mAvgBreathRateView;        //周平均呼吸率TextView
    private TextView mAvgBodyMoveView;          //周平均体动次数TextView
    private TextView mAvgBodyRevolveView;       //周平均翻身次数TextView

    //View
    private ImageView mQuestionEvaluateView;    //点击查看睡眠报告说明
    private ImageView mQuestionTimeView;        //点击查看睡眠时间说明
    private ImageView mQuestionCycleView;       //点击查看睡眠结构说明
    private ImageView mQuestionSnoreView;       //点击查看打鼾说明
    private ImageView mQuestionHeartRateView;   //点击查看心率说明
    private ImageView mQuestionBreathView;      //点击查看呼吸率说明
    private ImageView mQuestionBodyMoveView;    //点击查看体动说明

    //Data
    private int mUserId;                    //User ID
    /**
     * Stays null until the first getData, so that first call always fetches because
     * weekStart.equals(null) is false.
     */
    private String mWeekStart;              //开始时间
    private String mWeekEnd;                //结束时间

    //Chart View
    private EvaluateChatView mWeekEvaluateChatView;
    private EvaluateChatView_A mWeekEvaluateChatView_a;
    private WeekSleepTimeChartView mWeekSleepTimeChartView;
    private WeekSleepCycleChartView mWeekSleepCycleChartView;

    /**
     * Built once and reused: each snore callback clears and refills this same list before passing
     * it to the chart view.
     */
    private List<TwoValueChartBean> mSnoreInterruptDataList;
    private List<TwoValueChartBean> mBodyMoveDateList;

    /**
     * Placeholder text shown wherever a value is missing, which setFormatText treats as -1.
     */
    private String mEmptyStr;
    /**
     * Indexed by best_day_week - 1, so a best_day_week of 1 selects the first entry and 7 the
     * last.
     */
    private String[] mWeekText;

    //Dialog
    private Dialog mDialog;

    private View mSnoreChartContainView;
    /**
     * Last visibility applied by setSnoreReportVisibility; it starts false.
     */
    private boolean mIsShowPillowChartType;

    private View mSleepCycleChartContainView;

    private View mHeartRateChartContainView;
    private WeekSignChartView mHeartRateChartView;
    private WeekSignChartView mBreathRateChartView;
    private WeekSignChartView mSnoreInterruptChartView;
    private WeekSignChartView mBodyMoveChartView;

    private View mBodyMoveChartContainView;

    private View mChunyuAdviceCompleteView;
    private View mChunyuInquireItemView;

    @Override
    protected void initFragment() {
        // Created here, not per response, so the snore and body-move callbacks can clear and reuse
        // them.
        mSnoreInterruptDataList = new ArrayList<>();
        mBodyMoveDateList = new ArrayList<>();
        mEmptyStr = getString(R.string.text_empty);
        mWeekText = getResources().getStringArray(R.array.complete_week_array);
        // The presenter is given this fragment as its view, so its results come back through the
        // showGet... methods below.
        mSleepReportWeekPresenter = new SleepReportWeekPresenter(this);
        // Chooses the advice container's visibility from the device language.
        setChunyuView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep_report_week_view;
    }

    @Override
    protected void initView() {
        // Each view is looked up once from rootView; the casts must match the element types in
        // fragment_sleep_report_week_view or a ClassCastException is thrown.
        mScrollView = (ScrollView)rootView.findViewById(R.id.root_scroll_view);
        mContainView = (LinearLayout)rootView.findViewById(R.id.contain_view);
        mChunyuAdviceCompleteView = rootView.findViewById(R.id.rl_chunyu_advice_complete_contain);
        mChunyuInquireItemView = rootView.findViewById(R.id.inquire_item_view);

        //Week Summary Layout
        mWeekEvaluateChatView = (EvaluateChatView)rootView.findViewById(R.id.ecv_week_fragment);
        mWeekEvaluateChatView_a = (EvaluateChatView_A)rootView.findViewById(R.id.ecv_week_fragment_a);
        mWeekSleepTimeChartView = (WeekSleepTimeChartView)rootView.findViewById(R.id.stc_week_fragment);
        mWeekSleepCycleChartView = (WeekSleepCycleChartView)rootView.findViewById(R.id.wcc_sleep_cycle);
        mSnoreInterruptChartView = (WeekSignChartView)rootView.findViewById(R.id.wsc_snore_interrupt);
        mSnoreChartContainView = rootView.findViewById(R.id.rl_snore_chart_contain);

        mSleepCycleChartContainView = rootView.findViewById(R.id.rl_sleep_cycle_contain_view);

        mHeartRateChartContainView = rootView.findViewById(R.id.rl_heart_rate_chart_contain_view);
        mBodyMoveChartContainView = rootView.findViewById(R.id.rl_body_move_chart_contain);
        mHeartRateChartView = (WeekSignChartView) rootView.findViewById(R.id.wsc_heart_rate);
        mBreathRateChartView = (WeekSignChartView) rootView.findViewById(R.id.wsc_breath_rate);
        mBodyMoveChartView = (WeekSignChartView) rootView.findViewById(R.id.wsc_body_move);


        mBestSleepDayView = (TextView)rootView.findViewById(R.id.tv_best_sleep_day);
        mAvgScoreView = (TextView)rootView.findViewById(R.id.tv_avg_score);
        mWorkDayScoreView = (TextView)rootView.findViewById(R.id.tv_work_day_score);
        mWeekendScoreView = (TextView)rootView.findViewById(R.id.tv_weekend_score);

        //Sleep Time Layout
        mAvgSleepTimeView = (TextView)rootView.findViewById(R.id.tv_avg_sleep_time);

        //Sleep Cycle Layout
        mAvgDeepSleepTimeView = (TextView)rootView.findViewById(R.id.tv_avg_sleep_cycle);


        //Snore Layout
        mAvgSnoreView = (TextView)rootView.findViewById(R.id.tv_avg_snore_count);
        mAvgInterruptView = (TextView)rootView.findViewById(R.id.tv_avg_interrupt_count);

        //Health Layout
        mAvgHeartRateView = (TextView)rootView.findViewById(R.id.tv_avg_heart_rate);
        mAvgBreathRateView = (TextView)rootView.findViewById(R.id.tv_avg_breath_rate);
        mAvgBodyMoveView = (TextView)rootView.findViewById(R.id.tv_avg_body_move);
        mAvgBodyRevolveView = (TextView)rootView.findViewById(R.id.tv_avg_body_revolve);

        mQuestionEvaluateView = (ImageView)rootView.findViewById(R.id.aiv_week_sleep_evaluate_question);
        mQuestionTimeView = (ImageView) rootView.findViewById(R.id.aiv_week_sleep_time_question);
        mQuestionCycleView = (ImageView)rootView.findViewById(R.id.aiv_week_sleep_cycle_question);
        mQuestionSnoreView = (ImageView)rootView.findViewById(R.id.aiv_week_snore_question);
        mQuestionHeartRateView = (ImageView)rootView.findViewById(R.id.aiv_week_heart_rate_question);
        mQuestionBreathView = (ImageView)rootView.findViewById(R.id.aiv_week_breath_rate_question);
        mQuestionBodyMoveView = (ImageView)rootView.findViewById(R.id.aiv_week_body_move_question);
    }

    @Override
    protected void setViewListener() {
        //Question
        mQuestionEvaluateView.setOnClickListener(this);
        mQuestionTimeView.setOnClickListener(this);
        mQuestionCycleView.setOnClickListener(this);
        mQuestionSnoreView.setOnClickListener(this);
        mQuestionHeartRateView.setOnClickListener(this);
        mQuestionBreathView.setOnClickListener(this);
        mQuestionBodyMoveView.setOnClickListener(this);

        //chart view
        mWeekEvaluateChatView_a.setItemOnClickListener(this);
        mChunyuInquireItemView.setOnClickListener(this);
    }

    @Override
    protected void OnClick(View v) {
        int id = v.getId();
        switch (id){
            // The seven help icons fall through to one call; the clicked id is passed on so
            // showExplainDialog can choose the matching title and text.
            case R.id.aiv_week_sleep_evaluate_question:         //睡眠评价
            case R.id.aiv_week_sleep_time_question:             //睡眠时间/时段
            case R.id.aiv_week_sleep_cycle_question:            //睡眠周期
            case R.id.aiv_week_snore_question:                  //打鼾
            case R.id.aiv_week_heart_rate_question:             //心率
            case R.id.aiv_week_breath_rate_question:            //呼吸率
            case R.id.aiv_week_body_move_question:             //体动
                showExplainDialog(id);
                break;
            // empty_view lives inside the explanation dialog, so this only fires while a dialog
            // built by showExplainDialog is showing, and it cancels the most recently created one.
            case R.id.empty_view:
                mDialog.cancel();
                break;
            case R.id.inquire_item_view:
                EventBus.getDefault().post(new MessageEvent("message_go_to_chunyu_doctor"));
                break;
            case R.id.week_evaluate_item:
                // The tag must be a String; any other tag type makes this cast throw.
                String date = (String) v.getTag();
                EventBus.getDefault().post(new MessageEvent("message_get_day_report", date));
                break;
        }
    }

    //show Week Summary Succeed
    @Override
    public void showGetSummarySucceed(WeekSummaryResult weekSummaryResult) {

        WeekSummaryResult.Data data = weekSummaryResult.data;
        // An empty best_date shows the placeholder; otherwise best_day_week 1–7 maps to indexes
        // 0–6, so 3 shows mWeekText[2], and a value outside 1–7 throws
        // ArrayIndexOutOfBoundsException.
        mBestSleepDayView.setText(TextUtils.isEmpty(data.best_date) ? getString(R.string.text_empty): mWeekText[data.best_day_week - 1]);

        // Type 0 shows each score as a plain number, or the placeholder when it is -1.
        setFormatText(mAvgScoreView, data.score_avg, 0);
        setFormatText(mWorkDayScoreView, data.score_weekday, 0);
        setFormatText(mWeekendScoreView, data.score_weekend, 0);

        mWeekEvaluateChatView_a.setChartData(data.chart_data);

        // Only the summary callbacks close the loading dialog, so it stays up until this response
        // or its failure arrives, whatever the state of the other six requests.
        MUtil.hideLoadingDialog();

        // Posted on both summary success and failure, so listeners learn the refresh ended either
        // way.
        EventBus.getDefault().post(new MessageEvent("message_refresh_finish"));
    }

    //show Week Summary Failed
    @Override
    public void showGetSummaryFailed(String error) {
        KLog.e("showGetSummaryFailed");
        MUtil.hideLoadingDialog();
        EventBus.getDefault().post(new MessageEvent("message_refresh_finish"));
    }

    //show Week SleepTime Succeed
    @Override
    public void showGetSleepDurationSucceed(SleepDurationResult sleepDurationResult) {
        SleepDurationResult.Data data = sleepDurationResult.data;
        // The average arrives as a string; a non-numeric value throws NumberFormatException here
        // before any view is updated. Type 1 then formats minutes, e.g. 450 becomes 7 hours and 30
        // minutes.
        int minute = Integer.parseInt(data.sleep_duration_avg_minute);
        setFormatText(mAvgSleepTimeView, minute, 1);

        mWeekSleepTimeChartView.setChartData(data.chart_data);
    }

    //show Week SleepTime Failed
    @Override
    public void showGetSleepDurationFailed(String error) {
        KLog.e("showSleepDurationFailed");
    }

    //show Week SleepCycle Succeed
    @Override
    public void showGetSleepCycleSucceed(SleepCycleResult sleepCycleResult) {
        SleepCycleResult.Data data = sleepCycleResult.data;
        // Same parsing and hour/minute formatting as the sleep duration, applied to the deep-sleep
        // average.
        int minute = Integer.parseInt(data.sleep_deep_duration_avg_minute);
        setFormatText(mAvgDeepSleepTimeView, minute, 1);

        mWeekSleepCycleChartView.setChartData(data.chart_data);

    }

    //show Week SleepCycle Failed
    @Override
    public void showGetSleepCycleFailed(String error) {
        KLog.e("showSleepCycleFailed");
    }

    //show Snore Cycle Succeed
    @Override
    public void showGetSnoreCycleSucceed(SnoreCycleResult snoreCycleResult) {

        SnoreCycleResult.Data data = snoreCycleResult.data;

        // Type 3 appends the count unit, or shows the placeholder plus unit when the value is -1.
        setFormatText(mAvgSnoreView, data.snore_num_avg, 3);
        setFormatText(mAvgInterruptView, data.intervention_num_avg, 3);

        // Cleared first so entries from a previously shown week do not carry over into the list
        // the chart view holds.
        mSnoreInterruptDataList.clear();

        // A null or empty chart list hands the chart null instead of an empty list.
        if(data.chart_data == null || data.chart_data.isEmpty()){
            mSnoreInterruptChartView.setTwoColumnData(null);
        }else {
            for (int i = 0; i < data.chart_data.size(); i++) {
                // Each day becomes one two-value bean: snore count on the left, intervention count
                // on the right, keyed by that day's date.
                TwoValueChartBean wtv = new TwoValueChartBean();
                wtv.setDate(data.chart_data.get(i).date);
                wtv.setLeftValue(data.chart_data.get(i).snore_num);
                wtv.setRightValue(data.chart_data.get(i).intervention_num);
                mSnoreInterruptDataList.add(wtv);
            }

            mSnoreInterruptChartView.setTwoColumnData(mSnoreInterruptDataList);
        }
    }

    //show Snore Cycle Failed
    @Override
    public void showGetSnoreCycleFailed(String error) {
        KLog.e("showGetSnoreCycleFailed");
    }

    //show Heart Rate Succeed
    @Override
    public void showGetHeartRateSucceed(WeekHeartResult weekHeartResult) {
        WeekHeartResult.Data data = weekHeartResult.data;

        // Type 2 appends the rate unit; chart_data goes to the chart unchanged, with no conversion
        // as for snoring.
        setFormatText(mAvgHeartRateView, data.heartrate_avg, 2);

        mHeartRateChartView.setRoundRectData(data.chart_data);
    }

    //show Heart Rate Failed
    @Override
    public void showGetHeartRateFailed(String error) {
        KLog.e("showHeartRateFailed");
    }

    //show Breath Rate Succeed
    @Override
    public void showGetBreathRateSucceed(WeekBreathResult weekBreathResult) {
        WeekBreathResult.Data data = weekBreathResult.data;

        setFormatText(mAvgBreathRateView, data.breathrate_avg, 2);
        mBreathRateChartView.setRoundRectData(data.chart_data);
    }

    //show Breath Rate Failed
    @Override
    public void showGetBreathRateFailed(String error) {
        KLog.e("showBreathRateFailed");
    }

    //show body move Rate Succeed
    @Override
    public void showGetBodyMoveSucceed(BodyMoveResult bodyMoveResult) {
        BodyMoveResult.Data data = bodyMoveResult.data;

        // Moves and turns use the same count format; in the chart beans below, move times go left
        // and turn times go right.
        setFormatText(mAvgBodyMoveView, data.body_move_avg, 3);
        setFormatText(mAvgBodyRevolveView, data.body_revolve_avg, 3);

        mBodyMoveDateList.clear();

        if(data.chart_data == null || data.chart_data.isEmpty()){
            mBodyMoveChartView.setTwoColumnData(null);
        }else {
            for (int i = 0; i < data.chart_data.size(); i++) {
                TwoValueChartBean wtv = new TwoValueChartBean();
                wtv.setDate(data.chart_data.get(i).getDate());
                wtv.setLeftValue(data.chart_data.get(i).getMove_times());
                wtv.setRightValue(data.chart_data.get(i).getRevolve_times());
                mBodyMoveDateList.add(wtv);
            }
            mBodyMoveChartView.setTwoColumnData(mBodyMoveDateList);
        }
    }

    //get body move Rate Failed
    @Override
    public void showGetBodyMoveRateFailed(String error) {
        KLog.e("showGetBodyMoveRateFailed");
    }



//=================================private Methods=======================================

    /**
     * 按类型格式化数值并设置文字，值为-1时显示空字符
     * @param tv TextView
     * @param obj Object
     * @param type 类型：0 分数，1 时长，2 心率/呼吸率，3 次数
     */
    private void setFormatText(TextView tv, Object obj, int type){
        // Starts empty, so an unknown type sets an empty text on the view.
        String text = "";
        // The value must be a boxed Integer: another boxed type throws ClassCastException and null
        // throws NullPointerException on unboxing.
        int value = (Integer)obj;
        switch (type){
            case 0:
                // For scores only exactly -1 counts as missing; any other negative value is
                // printed as a number.
                if(value == -1){
                    text = mEmptyStr;
                }else{
                    text = ""+value;
                }
                break;
            case 1:
                // For durations any value of -1 or below is missing; 60 or more is split into
                // hours and minutes, e.g. 95 gives 1 and 35; below 60, including 0, shows minutes
                // with the sleep unit.
                if(value <= -1){
                    text = mEmptyStr;
                }else if(value >= 60){
                    text = getString(R.string.text_avg_sleep_duration, value / 60, value % 60);
                }else{
                    text = value + " "+ getString(R.string.text_sleep_unit);
                }
                break;

            case 2:
                // Unlike types 0 and 1, the missing case still gets the unit appended after the
                // placeholder.
                text = (value == -1 ? mEmptyStr: value) + " " + getString(R.string.text_avg_unit);
                break;

            case 3:
                text = (value == -1 ? mEmptyStr: value) + " " + getString(R.string.text_body_unit_1);
                break;
            default:
        }
        tv.setText(text);
    }

    //********Help Methods***********//
    /**
     * 显示相关说明
     * @param id 从哪里点击
     */
    private void showExplainDialog(int id){
        // A new dialog is built on every help click and replaces the reference in mDialog, which
        // the empty_view handler later cancels.
        mDialog = new Dialog(getContext(), R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_explain);
        // Touching outside does not close it; the dialog's empty_view, routed through OnClick, is
        // the way out.
        mDialog.setCanceledOnTouchOutside(false);

        View emptyView = mDialog.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);

        TextView titleView = (TextView)mDialog.findViewById(R.id.title_view);
        TextView contentView = (TextView)mDialog.findViewById(R.id.content_view);

        // Title and body are looked up by the clicked icon's id, so each id in the OnClick help
        // list needs a matching entry in those lookups.
        titleView.setText(MUtil.getExplainTitle(id));
        contentView.setText(MUtil.getExplainContent(id));
        mDialog.show();
    }

    /**
     * 获取设备语言，中文则显示春雨
     */
    private void setChunyuView(){
        // Compares only the language code, so any Chinese locale, whatever its region, shows the
        // advice container, and every other language hides it.
        String language = getResources().getConfiguration().locale.getLanguage();
        if(!language.equals(Locale.CHINA.getLanguage())){
            mChunyuAdviceCompleteView.setVisibility(View.GONE);
        }else {
            mChunyuAdviceCompleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends requests only when the user, start or end differs from the cached values, or isRefresh
     * is true; mUserId starts at 0. Calling twice with the same user and week and isRefresh false
     * sends nothing and shows no dialog.
     */
    public void getData(int userId, String weekStart, String weekEnd, boolean isRefresh) {
        if(userId != mUserId || !weekStart.equals(mWeekStart) || !weekEnd.equals(mWeekEnd) || isRefresh) {
            mUserId = userId;
            mWeekStart = weekStart;
            mWeekEnd = weekEnd;
            // Seven requests are sent here. Only the summary callbacks hide the loading dialog and
            // post the refresh-finish event, so that dialog's lifetime follows the summary request
            // alone.
            mSleepReportWeekPresenter.getSummaryToServer(userId, weekStart, weekEnd);
            mSleepReportWeekPresenter.getSleepDurationToServer(userId, weekStart, weekEnd);
            mSleepReportWeekPresenter.getSleepCycleToServer(userId, weekStart, weekEnd);
            mSleepReportWeekPresenter.getSnoreCycleToServer(userId, weekStart, weekEnd);
            mSleepReportWeekPresenter.getHeartRateToServer(userId, weekStart, weekEnd);
            mSleepReportWeekPresenter.getBreathRateToServer(userId, weekStart, weekEnd);
            mSleepReportWeekPresenter.getBodyMoveToServer(userId, weekStart, weekEnd);
            // Shown only when requests were sent; its matching hide is in the summary callbacks.
            MUtil.showLoadingDialog(getActivity(), null);
        }
    }

    /**
     * 设置打鼾报告是否显示
     * @param isShow True，显示枕头报告
     */
    public void setSnoreReportVisibility(boolean isShow) {
        // Acts only when the requested state differs from the stored one, so repeated calls with
        // the same value leave the view untouched.
        if(mIsShowPillowChartType != isShow){
            mIsShowPillowChartType = isShow;
            // The container is null until initView runs; the flag is still stored, but visibility
            // is only applied once the view exists.
            if(mSnoreChartContainView != null) {
                mSnoreChartContainView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Returns the outer ScrollView found in initView, or null before initView has run.
     */
    public ScrollView getRootScrollView(){
        return mScrollView;
    }
}
