/*
 * Fills a day summary card. setData takes the Data inside a DaySummaryResult and, for each of four
 * rows, writes a value with setRightText and a trend arrow with showStatusImageView. Values may
 * arrive as Strings or Integers; an empty string and the integer -1 both show "--".
 */
package com.obvera.mh.ui.fragment;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.obvera.mh.R;
import com.obvera.mh.model.DaySummaryResult;
import com.obvera.mh.ui.base.BaseAutoFragment;

public class SleepFragment extends BaseAutoFragment<DaySummaryResult> {


    @BindView(R.id.tv_sleep_time)
    TextView tvSleepTime;

    @BindView(R.id.aiv_sleep_time_status)
    AppCompatImageView aivSleepTimeStatus;

    @BindView(R.id.tv_sleep_duration)
    TextView tvSleepDuration;

    @BindView(R.id.aiv_sleep_duration_status)
    AppCompatImageView aivSleepDurationStatus;

    @BindView(R.id.tv_go_to_bed_time)
    TextView tvGoToBedTime;

    @BindView(R.id.aiv_fall_asleep_status)
    AppCompatImageView aivFallAsleepStatus;

    @BindView(R.id.tv_wake_up_time)
    TextView tvWakeUpTime;

    @BindView(R.id.aiv_on_bed_status)
    AppCompatImageView aivOnBedStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep_view;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setViewListener() {

    }

    @Override
    protected void initFragment() {

    }

    @Override
    protected void OnClick(View v) {

    }

    @Override
    public void setData(DaySummaryResult bean) {
        // bean.data is read without a check, so both bean and its data must be present.
        DaySummaryResult.Data data = bean.data;
        setRightText(tvSleepTime, data.sleep_time, true);
        showStatusImageView(aivSleepTimeStatus, data.sleep_time_tend);

        setRightText(tvSleepDuration, data.sleep_duration_minute, true);
        showStatusImageView(aivSleepDurationStatus, data.sleep_duration_tend);

        setRightText(tvGoToBedTime, data.go_to_bed_time, true);
        showStatusImageView(aivFallAsleepStatus, data.go_to_bed_time_tend);

        setRightText(tvWakeUpTime, data.wake_up_time, true);
        showStatusImageView(aivOnBedStatus, data.on_bed_duration_tend);
    }

    /**
     * Picks the format by runtime type; null or any other type leaves the TextView's current text
     * unchanged.
     */
    private void setRightText(TextView tv, Object object, boolean isTime) {
        if (object instanceof String) {
            String string = (String) object;
            if (TextUtils.isEmpty(string)) {
                string = "--";
            }

            tv.setText(string);
        } else if (object instanceof Integer) {
            int value = (int) object;
            // -1 shows "--". With isTime, 135 gives 135/60 = 2 and 135%60 = 15, so "2hr15", while
            // 45 gives "45min". Without isTime the number is shown as it is.
            tv.setText(value == -1 ? "--" : (isTime ? (value >= 60 ? value / 60 + "hr" + value % 60 : value + "min") : ("" + value)));
        }
    }


    private void showStatusImageView(AppCompatImageView aiv, String status) {
        int rsId = -1;
        // status must not be null, since switching on a null String throws NullPointerException;
        // any value other than "up", "down" or "-" keeps rsId at -1.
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
        }
        if (rsId == -1) {
            // INVISIBLE rather than GONE, so the arrow keeps its space in the layout.
            aiv.setVisibility(View.INVISIBLE);
        } else {
            aiv.setVisibility(View.VISIBLE);
            aiv.setImageResource(rsId);
        }
    }
}
