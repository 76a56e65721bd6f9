/*
 * Callback that reports a chosen weight, its unit and a flux flag.
 */
package com.obvera.mh.view.pickView.weightPickView;

public interface WeightSelectListener {

    public void onWeightSelectedListener(String selectWeight, String selectWeightUnit,boolean isFlux);
}
