/*
 * Shows one day's sleep figures as a five-axis radar. setData scales deep, rem, sleep_length,
 * fall_in_sleep and leave by 0.01 before passing them to the RadarView bound from the layout, and
 * zeroes all axes when there is no data.
 */
package com.obvera.mh.ui.fragment;

import android.view.View;

import butterknife.BindView;

import com.obvera.mh.R;
import com.obvera.mh.model.RadarResult;
import com.obvera.mh.ui.base.BaseAutoFragment;
import com.obvera.mh.view.RadarView;

public class RadarFragment extends BaseAutoFragment<RadarResult.Data> {

    @BindView(R.id.radar_fragment_day)
    RadarView radarFragmentDay;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_radar_view;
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
    public void setData(RadarResult.Data data) {
        // Null data, or data whose isNull() is true, resets every axis to 0 instead of keeping the
        // old values.
        if (data != null && !data.isNull()) {
            // Each value is scaled the same way, e.g. a deep value of 85 becomes 0.85f.
            radarFragmentDay.setValue(data.deep * 0.01f, data.rem * 0.01f, data.sleep_length * 0.01f, data.fall_in_sleep * 0.01f, data.leave * 0.01f);
        } else {
            radarFragmentDay.setValue(0, 0, 0, 0, 0);
        }
    }
}
