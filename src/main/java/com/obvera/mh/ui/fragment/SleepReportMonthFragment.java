/*
 * Shows a monthly sleep report. getData asks the presenter for seven separate data sets for one
 * user and month, and the presenter answers through the ISleepReportMonthView success and failure
 * callbacks, each of which fills its own summary text and chart. Averages go through
 * setFormatText, which turns -1 into a placeholder string and adds units. Snoring and
 * body-movement pairs are copied into reusable TwoValueChartBean lists before they reach the
 * charts. The loading dialog opened by getData is closed, and a refresh-finished event posted,
 * only from the month summary callbacks, while taps on question icons, calendar days and the
 * doctor inquiry item open a dialog or are forwarded as EventBus messages.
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
import com.obvera.mh.model.MonthBreathResult;
import com.obvera.mh.model.MonthHeartResult;
import com.obvera.mh.model.MonthSummaryResult;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;
import com.obvera.mh.model.TwoValueChartBean;
import com.obvera.mh.presenter.impl.SleepReportMonthPresenter;
import com.obvera.mh.presenter.interfaces.ISleepReportMonthPresenter;
import com.obvera.mh.ui.base.BaseScrollAbleFragment;
import com.obvera.mh.ui.interfaces.ISleepReportMonthView;
import com.obvera.mh.util.KLog;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.chartView.DayTextView;
import com.obvera.mh.view.chartView.MonthSignChartView;
import com.obvera.mh.view.chartView.MonthSleepCycleChartView;
import com.obvera.mh.view.chartView.MonthSleepTimeChartView;
import com.obvera.mh.view.chartView.SleepEvaluateCalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SleepReportMonthFragment extends BaseScrollAbleFragment implements ISleepReportMonthView {
    private TextView mBestSleepDayView;
    private TextView mAvgScoreView;
    private TextView mAvgSleepTimeView;
    private TextView mAvgDeepSleepTimeView;
    private TextView mAvgHeartRateView;
    private TextView mAvgBodyMoveView;
    private ImageView mQuestionEvaluateView;
    private ImageView mQuestionTimeView;
    private ImageView mQuestionCycleView;
    private ImageView mQuestionHeartRateView;
    private ImageView mQuestionBreathView;
    private ImageView mQuestionBodyMoveView;
    private ImageView mQuestionSnoreView;
    private SleepEvaluateCalendarView mMonthEvaluateChatView;
    private MonthSleepTimeChartView mMonthSleepTimeChartView;
    private MonthSleepCycleChartView mMonthSleepCycleChartView;
    private MonthSignChartView mMonthHeartRateChartView;
    private MonthSignChartView mMonthBreathRateChartView;
    private MonthSignChartView mMonthBodyMoveChartView;
    private Dialog mDialog;
    private View mChunyuAdviceCompleteView;
    private LinearLayout mContainView;
    private View mChunyuInquireItemView;
    private ScrollView mScrollView;
    private MonthSignChartView mMonthSnoreInterruptChartView;
    private TextView mAvgBodyRevolveView;
    private TextView mAvgSnoreView;
    private TextView mAvgInterruptView;
    /**
     * Reused buffer of snore and intervention pairs; it is cleared and refilled on every snore
     * callback, so the chart is handed the same list instance each time.
     */
    private List<TwoValueChartBean> mSnoreInterruptDataList;

    private TextView mAvgBreathRateView;
    private ISleepReportMonthPresenter mSleepReportMonthPresenter;
    /**
     * Reused buffer of movement and turn-over pairs, handled the same way as
     * mSnoreInterruptDataList by the body-move callback.
     */
    private List<TwoValueChartBean> mBodyMoveDataList;

    /**
     * Placeholder from R.string.text_empty, shown wherever an average or date is missing; it is
     * loaded in initFragment, and setFormatText depends on it being set.
     */
    private String mEmptyStr;
    /**
     * mUserId and mMonth hold the last key passed to getData; they start at 0 and null, and
     * getData compares against them to skip repeat requests.
     */
    private int mUserId;
    private String mMonth;
    private TextView mWorkDayScoreView;
    private TextView mWeekendScoreView;

    private View mSnoreChartContainView;
    private View mSleepCycleChartContainView;
    private View mHeartRateChartContainView;
    private View mBodyMoveChartContainView;
    /**
     * Last flag applied by setSnoreReportVisibility; it starts false, which that method treats as
     * already applied.
     */
    private boolean mIsShowPillowChartType;

    @Override
    protected void initFragment() {
        mEmptyStr = getString(R.string.text_empty);
        mSnoreInterruptDataList = new ArrayList<>();
        mBodyMoveDataList = new ArrayList<>();
        // The presenter receives this fragment as its view, so every result comes back through the
        // showGet callbacks below.
        mSleepReportMonthPresenter=new SleepReportMonthPresenter(this);
        //设置春雨医生 条目显示
        setChunyuView();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep_report_month_view;
    }

    @Override
    protected void initView() {
        // Each cast must match the widget type declared in the layout for that id, otherwise a
        // ClassCastException is thrown here.
        mScrollView = (ScrollView) rootView.findViewById(R.id.root_scroll_view);
        mContainView = (LinearLayout) rootView.findViewById(R.id.contain_view);
        mChunyuAdviceCompleteView = rootView.findViewById(R.id.rl_chunyu_advice_complete_contain);
        mChunyuInquireItemView = rootView.findViewById(R.id.inquire_item_view);
        mBestSleepDayView = (TextView) rootView.findViewById(R.id.tv_best_sleep_evaluate);
        mAvgScoreView = (TextView) rootView.findViewById(R.id.tv_avg_score);
        mWorkDayScoreView = (TextView) rootView.findViewById(R.id.tv_work_day_score);
        mWeekendScoreView = (TextView) rootView.findViewById(R.id.tv_weekend_score);
        mAvgSleepTimeView = (TextView) rootView.findViewById(R.id.tv_avg_sleep_time);
        mAvgDeepSleepTimeView = (TextView) rootView.findViewById(R.id.tv_avg_sleep_cycle);
        mAvgSnoreView = (TextView) rootView.findViewById(R.id.tv_avg_snore_count);
        mAvgInterruptView = (TextView) rootView.findViewById(R.id.tv_avg_interrupt_count);
        mAvgHeartRateView = (TextView) rootView.findViewById(R.id.tv_avg_heart_rate);
        mAvgBreathRateView = (TextView) rootView.findViewById(R.id.tv_avg_breath_rate);
        mAvgBodyMoveView = (TextView) rootView.findViewById(R.id.tv_avg_body_move);
        mAvgBodyRevolveView = (TextView) rootView.findViewById(R.id.tv_avg_body_revolve);
        mMonthEvaluateChatView = (SleepEvaluateCalendarView) rootView.findViewById(R.id.sec_month_fragment);
        mMonthSleepTimeChartView = (MonthSleepTimeChartView) rootView.findViewById(R.id.mtc_month_fragment);
        mMonthSleepCycleChartView = (MonthSleepCycleChartView) rootView.findViewById(R.id.mcc_sleep_cycle);
        mMonthSnoreInterruptChartView = (MonthSignChartView) rootView.findViewById(R.id.msc_snore_interrupt);
        mMonthHeartRateChartView = (MonthSignChartView) rootView.findViewById(R.id.msc_heart_rate);
        mMonthBreathRateChartView = (MonthSignChartView) rootView.findViewById(R.id.msc_breath_rate);
        mMonthBodyMoveChartView = (MonthSignChartView) rootView.findViewById(R.id.msc_body_move);

        // These containers wrap whole chart sections; in this class only the snore container is
        // toggled, by setSnoreReportVisibility.
        mSnoreChartContainView = rootView.findViewById(R.id.rl_snore_chart_contain);
        mSleepCycleChartContainView = rootView.findViewById(R.id.rl_sleep_cycle_contain_view);
        mHeartRateChartContainView = rootView.findViewById(R.id.rl_heart_rate_chart_contain_view);
        mBodyMoveChartContainView = rootView.findViewById(R.id.rl_body_move_chart_contain);
        mQuestionEvaluateView = (ImageView) rootView.findViewById(R.id.aiv_month_sleep_evaluate_question);
        mQuestionTimeView = (ImageView) rootView.findViewById(R.id.aiv_month_sleep_time_question);
        mQuestionCycleView = (ImageView) rootView.findViewById(R.id.aiv_month_sleep_cycle_question);
        mQuestionSnoreView = (ImageView) rootView.findViewById(R.id.aiv_month_snore_question);
        mQuestionHeartRateView = (ImageView) rootView.findViewById(R.id.aiv_month_heart_rate_question);
        mQuestionBreathView = (ImageView) rootView.findViewById(R.id.aiv_month_breath_rate_question);
        mQuestionBodyMoveView = (ImageView) rootView.findViewById(R.id.aiv_month_body_move_question);
    }

    @Override
    protected void setViewListener() {
        // All seven question icons share this fragment as their listener and are told apart by
        // view id in OnClick.
        mQuestionEvaluateView.setOnClickListener(this);
        mQuestionTimeView.setOnClickListener(this);
        mQuestionCycleView.setOnClickListener(this);
        mQuestionSnoreView.setOnClickListener(this);
        mQuestionHeartRateView.setOnClickListener(this);
        mQuestionBreathView.setOnClickListener(this);
        mQuestionBodyMoveView.setOnClickListener(this);

        // Calendar day cells report back to OnClick with the id month_evaluate_item.
        mMonthEvaluateChatView.setItemOnClickListener(this);
        mChunyuInquireItemView.setOnClickListener(this);
    }

    @Override
    protected void OnClick(View v) {
        switch (v.getId()){
            case R.id.aiv_month_sleep_evaluate_question:
            case R.id.aiv_month_sleep_time_question:
            case R.id.aiv_month_sleep_cycle_question:
            case R.id.aiv_month_snore_question:
            case R.id.aiv_month_heart_rate_question:
            case R.id.aiv_month_breath_rate_question:
            case R.id.aiv_month_body_move_question:
                // The view id picks both the dialog title and its body text through MUtil.
                showExplainDialog(v.getId());
                break;
            // empty_view lives inside the explanation dialog and is registered in
            // showExplainDialog, so mDialog is already set whenever this branch runs.
            case R.id.empty_view:
                mDialog.cancel();
                break;
            case R.id.inquire_item_view:
                EventBus.getDefault().post(new MessageEvent("message_go_to_chunyu_doctor"));
                break;
            case R.id.month_evaluate_item:
                // A score of -1 marks a day without a report, so only scored days ask the host to
                // open that day's report, passing along the cell's data.
                DayTextView dayTextView = (DayTextView) v;
                if(dayTextView.getScore()!=-1){
                    EventBus.getDefault().post(new MessageEvent("message_get_day_report",dayTextView.getData()));
                }
                break;
        }
    }

    @Override
    public void showGetMonthSummarySucceed(MonthSummaryResult monthSummaryResult) {
        MonthSummaryResult.Data data = monthSummaryResult.data;
        // An empty best_date shows the placeholder; otherwise getDate reformats it for the current
        // locale.
        mBestSleepDayView.setText(TextUtils.isEmpty(data.best_date)?getString(R.string.text_empty):getDate(data.best_date));
        setFormatText(mAvgScoreView, data.score_avg, 0);
        setFormatText(mWorkDayScoreView, data.score_weekday, 0);
        setFormatText(mWeekendScoreView, data.score_weekend, 0);

        mMonthEvaluateChatView.setDateAndData(data.chart_data,data.best_date);
        // Only the summary callbacks close the loading dialog and signal that the refresh is
        // finished, so the overlay goes away when this request returns, whatever the state of the
        // other six.
        MUtil.hideLoadingDialog();
        EventBus.getDefault().post(new MessageEvent("message_refresh_finish"));
    }

    @Override
    public void showGetMonthSummaryFailed(String error) {
        KLog.e("showGetSummeryFailed");
        MUtil.hideLoadingDialog();
        EventBus.getDefault().post(new MessageEvent("message_refresh_finish"));
    }

    @Override
    public void showGetSleepDurationSucceed(SleepDurationResult sleepDurationResult) {
        SleepDurationResult.Data data = sleepDurationResult.data;
        // The average arrives as a string; parseInt throws NumberFormatException if it is not an
        // integer, before any view is touched. Type 1 formats minutes, for example 135 becomes 2
        // hours and 15 minutes.
        int minute = Integer.parseInt(data.sleep_duration_avg_minute);
        setFormatText(mAvgSleepTimeView, minute,1);
        mMonthSleepTimeChartView.setChartData(data.chart_data);
    }

    @Override
    public void showGetSleepDurationFailed(String error) {
        KLog.e("showGetSleepDurationFailed");
    }

    @Override
    public void showGetSleepCycleSucceed(SleepCycleResult sleepCycleResult) {
        SleepCycleResult.Data data = sleepCycleResult.data;
        int minute = Integer.parseInt(data.sleep_deep_duration_avg_minute);
        setFormatText(mAvgDeepSleepTimeView, minute,1);
        mMonthSleepCycleChartView.setChartData(data.chart_data);
    }

    @Override
    public void showGetSleepCycleFailed(String error) {
        KLog.e("showGetSleepCycleFailed");
    }

    @Override
    public void showGetSnoreCycleSucceed(SnoreCycleResult snoreCycleResult) {
        SnoreCycleResult.Data data = snoreCycleResult.data;
        // Type 3 appends the body unit; -1 becomes the placeholder followed by the unit.
        setFormatText(mAvgSnoreView, data.snore_num_avg, 3);
        setFormatText(mAvgInterruptView, data.intervention_num_avg, 3);
        // Clearing first removes the previous month's entries, since the list is shared across
        // calls.
        mSnoreInterruptDataList.clear();
        if(data.chart_data!=null&&!data.chart_data.isEmpty()){
            for (int i = 0; i < data.chart_data.size(); i++) {
                TwoValueChartBean wtv = new TwoValueChartBean();
                wtv.setDate(data.chart_data.get(i).date);
                wtv.setLeftValue(data.chart_data.get(i).snore_num);
                wtv.setRightValue(data.chart_data.get(i).intervention_num);
                mSnoreInterruptDataList.add(wtv);
            }
            mMonthSnoreInterruptChartView.setTwoColumnData(mSnoreInterruptDataList);
        }else{
            // An absent or empty series hands the chart null rather than an empty list.
            mMonthSnoreInterruptChartView.setTwoColumnData(null);
        }
    }

    @Override
    public void showGetSnoreCycleFailed(String error) {
        KLog.e("showGetSnoreCycleFailed");
    }

    @Override
    public void showGetHeartRateSucceed(MonthHeartResult monthHeartResult) {
        MonthHeartResult.Data data = monthHeartResult.data;
        // Type 2 appends the average unit, with -1 shown as the placeholder.
        setFormatText(mAvgHeartRateView, data.heartrate_avg, 2);
        mMonthHeartRateChartView.setRoundRectData(data.chart_data);
    }

    @Override
    public void showGetHeartRateFailed(String error) {
        KLog.e("showGetHeartRateFailed");
    }

    @Override
    public void showGetBreathRateSucceed(MonthBreathResult monthBreathResult) {
        MonthBreathResult.Data data = monthBreathResult.data;
        setFormatText(mAvgBreathRateView, data.breathrate_avg, 2);
        mMonthBreathRateChartView.setRoundRectData(data.chart_data);
    }

    @Override
    public void showGetBreathRateFailed(String error) {
        KLog.e("showGetBreathRateFailed");
    }

    @Override
    public void showGetBodyMoveSucceed(BodyMoveResult bodyMoveResult) {
        BodyMoveResult.Data data = bodyMoveResult.data;
        setFormatText(mAvgBodyMoveView, data.body_move_avg, 3);
        setFormatText(mAvgBodyRevolveView, data.body_revolve_avg, 3);
        mBodyMoveDataList.clear();
        // Same copy-into-pairs pattern as the snore callback: movement count on the left,
        // turn-over count on the right, and null for a missing series.
        if(data.chart_data!=null&&!data.chart_data.isEmpty()){
            for (int i = 0; i < data.chart_data.size(); i++) {
                TwoValueChartBean tvb = new TwoValueChartBean();
                tvb.setDate(data.chart_data.get(i).getDate());
                tvb.setLeftValue(data.chart_data.get(i).getMove_times());
                tvb.setRightValue(data.chart_data.get(i).getRevolve_times());
                mBodyMoveDataList.add(tvb);
            }
            mMonthBodyMoveChartView.setTwoColumnData(mBodyMoveDataList);
        }else{
            mMonthBodyMoveChartView.setTwoColumnData(null);
        }
    }

    @Override
    public void showGetBodyMoveFailed(String error) {
        KLog.e("showGetBodyMoveFailed");
    }

    /**
     * obj is unboxed as an Integer, so any other boxed type throws ClassCastException. A type code
     * outside 0 to 3 leaves the text empty.
     */
    private void setFormatText(TextView tv, Object obj, int type){
        int value = (int) obj;
        String text = "";
        switch (type){
            case 0:
                // Only -1 means no data here; any other value, including other negatives, is
                // printed as a number.
                text = value == -1 ? "" + mEmptyStr : value+"";
                break;
            case 1:
                // Any negative minute count counts as missing here, whereas the other types check
                // for -1 only.
                if(value <= -1){
                    text = mEmptyStr;
                }else{
                    if(value>=60){
                        // Minutes of 60 or more are split, so 135 passes 2 and 15 to the
                        // text_avg_sleep_duration template; below 60, the minutes are printed with
                        // the sleep unit.
                        text = getString(R.string.text_avg_sleep_duration, (value / 60), (value % 60));
                    }else{
                        text = value + " " + getString(R.string.text_sleep_unit);
                    }
                }
                break;
            case 2:
                // Through string concatenation the ternary yields either the placeholder or the
                // number, and the unit follows in both cases.
                text = (value == -1 ? mEmptyStr : value) + " " + getString(R.string.text_avg_unit);
                break;
            case 3:
                text = (value == -1 ? mEmptyStr : value) + " " + getString(R.string.text_body_unit_1);
                break;
        }
        tv.setText(text);
    }

    private void showExplainDialog(int id){
        // A new dialog is built on each tap and replaces the reference in mDialog, which OnClick
        // cancels when empty_view is tapped.
        mDialog = new Dialog(getContext(), R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_explain);
        // Taps outside don't close it, so it closes through the empty_view listener or the default
        // back-key cancel.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.findViewById(R.id.empty_view).setOnClickListener(this);
        TextView titleView = (TextView) mDialog.findViewById(R.id.title_view);
        TextView contentView = (TextView) mDialog.findViewById(R.id.content_view);
        titleView.setText(MUtil.getExplainTitle(id));
        contentView.setText(MUtil.getExplainContent(id));
        mDialog.show();
    }

    /**
     * 显示优质睡眠时的日期
     */
    private String getDate(String sourceData) {
        // The input must be yyyy-MM-dd; a string that fails to parse is logged, and the method
        // returns an empty string.
        SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String formatStr;
        // Chinese locales get a month-number and day-number pattern built from localized unit
        // strings; other locales get an abbreviated month name, a comma and the day.
        if(isChinaLocal()){
            formatStr ="MM"+getString(R.string.sleep_report_month)+"dd"+getString(R.string.sleep_report_day);
        }else{
            formatStr = "MMM,dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
        Date parse = null;
        String s ="";
        try {
            parse = sourceSdf.parse(sourceData);
            s = sdf.format(parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return s;
    }

    private boolean isChinaLocal(){
        String language = getResources().getConfiguration().locale.getLanguage();
        // Only the language is compared, so any Chinese-language locale counts, not just mainland
        // China.
        return language.equals(Locale.CHINA.getLanguage());
    }
    /**
     * 根据不同的语言，来设置春雨医生 对应的条目显示
     */
    private void setChunyuView(){
        // Uses the same language test as isChinaLocal: the doctor advice section is shown only for
        // Chinese and hidden otherwise. It reads mChunyuAdviceCompleteView, which initView
        // assigns.
        String language = getResources().getConfiguration().locale.getLanguage();
        if(!language.equals(Locale.CHINA.getLanguage())){
            mChunyuAdviceCompleteView.setVisibility(View.GONE);
        }else{
            mChunyuAdviceCompleteView.setVisibility(View.VISIBLE);
        }
    }

    public void getData(int userId, String month,boolean isRefresh) {
        // Requests go out only when the user or month differs from the last call or isRefresh is
        // set. month must not be null, and the first call always fetches because mMonth starts
        // null.
        if(userId!=mUserId||!month.equals(mMonth)||isRefresh){
            // The key is cached before the requests go out, so a second call with the same key
            // while they are pending is skipped.
            mUserId = userId;
            mMonth = month;
            mSleepReportMonthPresenter.getSummaryToServer(userId,month);
            mSleepReportMonthPresenter.getSleepDurationToServer(userId,month);
            mSleepReportMonthPresenter.getSleepCycleToServer(userId,month);
            mSleepReportMonthPresenter.getSnoreCycleToServer(userId,month);
            mSleepReportMonthPresenter.getHeartRateToServer(userId,month);
            mSleepReportMonthPresenter.getBreathRateToServer(userId,month);
            mSleepReportMonthPresenter.getBodyMoveToServer(userId,month);
            // The loading dialog opens after all seven requests are issued and is closed by the
            // summary callbacks.
            MUtil.showLoadingDialog(getActivity(),null);
        }
    }

    public void setSnoreReportVisibility(boolean flag){
        // Does nothing when the flag is unchanged; because the field starts false, a first call
        // with false leaves the layout's default visibility.
        if(mIsShowPillowChartType==flag){
            return;
        }
        mIsShowPillowChartType=flag;

        // The container may still be null if this runs before initView.
        if(mSnoreChartContainView!=null){
            mSnoreChartContainView.setVisibility(flag?View.VISIBLE:View.GONE);
        }
    }
    /**
     * Returns the root ScrollView found in initView, or null before that has run.
     */
    public ScrollView getRootScrollView(){
        return mScrollView;
    }
}
