/*
 * Binds RadarFragment's radar view from a view tree and clears it again: the constructor looks up
 * radar_fragment_day as a required RadarView and stores it in the fragment, and unbind nulls that
 * field.
 */
package com.obvera.mh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvera.mh.R;
import com.obvera.mh.view.RadarView;

public class RadarFragment_ViewBinding implements Unbinder {
  private RadarFragment target;

  @UiThread
  public RadarFragment_ViewBinding(RadarFragment target, View source) {
    this.target = target;

    // Required lookup, so a missing or wrongly typed view fails here with the field name in the
    // message.
    target.radarFragmentDay = Utils.findRequiredViewAsType(source, R.id.radar_fragment_day, "field 'radarFragmentDay'", RadarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RadarFragment target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radarFragmentDay = null;
  }
}
