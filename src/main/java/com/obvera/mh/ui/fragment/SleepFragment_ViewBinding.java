/*
 * Connects SleepFragment's eight views to a view tree and disconnects them. The constructor looks
 * up each id as a required view of the stated type and stores it in the matching fragment field,
 * and unbind nulls the same eight fields. The target is held only between these two calls.
 */
package com.obvera.mh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvera.mh.R;

public class SleepFragment_ViewBinding implements Unbinder {
  private SleepFragment target;

  @UiThread
  public SleepFragment_ViewBinding(SleepFragment target, View source) {
    // Kept so that unbind can clear the same fragment later.
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type fails at bind time with
    // the field name in its message, before setData can use it.
    target.tvSleepTime = Utils.findRequiredViewAsType(source, R.id.tv_sleep_time, "field 'tvSleepTime'", TextView.class);
    target.aivSleepTimeStatus = Utils.findRequiredViewAsType(source, R.id.aiv_sleep_time_status, "field 'aivSleepTimeStatus'", AppCompatImageView.class);
    target.tvSleepDuration = Utils.findRequiredViewAsType(source, R.id.tv_sleep_duration, "field 'tvSleepDuration'", TextView.class);
    target.aivSleepDurationStatus = Utils.findRequiredViewAsType(source, R.id.aiv_sleep_duration_status, "field 'aivSleepDurationStatus'", AppCompatImageView.class);
    target.tvGoToBedTime = Utils.findRequiredViewAsType(source, R.id.tv_go_to_bed_time, "field 'tvGoToBedTime'", TextView.class);
    target.aivFallAsleepStatus = Utils.findRequiredViewAsType(source, R.id.aiv_fall_asleep_status, "field 'aivFallAsleepStatus'", AppCompatImageView.class);
    target.tvWakeUpTime = Utils.findRequiredViewAsType(source, R.id.tv_wake_up_time, "field 'tvWakeUpTime'", TextView.class);
    target.aivOnBedStatus = Utils.findRequiredViewAsType(source, R.id.aiv_on_bed_status, "field 'aivOnBedStatus'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SleepFragment target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the fragment drop its references to the old view tree.
    target.tvSleepTime = null;
    target.aivSleepTimeStatus = null;
    target.tvSleepDuration = null;
    target.aivSleepDurationStatus = null;
    target.tvGoToBedTime = null;
    target.aivFallAsleepStatus = null;
    target.tvWakeUpTime = null;
    target.aivOnBedStatus = null;
  }
}
