/*
 * Requests heart and breath body-sign data for a user and day through one shared model and routes
 * each result to its own view method. The two paths are independent, each with its own request,
 * success and failure method. The presenter keeps no state shared between them. The model is
 * created in the constructor with this presenter as its argument.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetYesterdayMonitorModel;
import com.obvera.mh.logic.interfaces.IGetYesterdayMonitorModel;
import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;
import com.obvera.mh.presenter.interfaces.IGetYesterdayMonitorPresenter;
import com.obvera.mh.ui.interfaces.IGetYesterdayMonitorView;

public class GetYesterdayMonitorPresenter implements IGetYesterdayMonitorPresenter {

    private IGetYesterdayMonitorView mGetYesterdayMonitorView;
    private IGetYesterdayMonitorModel mGetYesterdayMonitorModel;

    /**
     * The view is stored before the model is built, so it is already set when the model receives
     * this presenter.
     */
    public GetYesterdayMonitorPresenter(IGetYesterdayMonitorView IGetYesterdayMonitorView){
        this.mGetYesterdayMonitorView = IGetYesterdayMonitorView;
        this.mGetYesterdayMonitorModel = new GetYesterdayMonitorModel(this);
    }

    @Override
    public void getBodySignHeartToServer(String day, int userId) {
        // Arguments are swapped for the model: a call with day d and userId 7 becomes
        // getBodySignHeart(7, d).
        mGetYesterdayMonitorModel.getBodySignHeart(userId,day);
    }

    @Override
    public void getBodySignHeartSucceed(BodySignHeartResult bodySignHeartResult) {
            mGetYesterdayMonitorView.showGetBodySignHeartSucceed(bodySignHeartResult);
    }

    @Override
    public void getBodySignHeartFailed(String error) {
        mGetYesterdayMonitorView.showGetBodySignHeartFailed(error);
    }

    @Override
    public void getBodySignBreathToServer(String day, int userId) {

        // The same swap as the heart request applies here, with userId first and then day.
        mGetYesterdayMonitorModel.getBodySignBreath(userId,day);
    }

    @Override
    public void getBodySignBreathSucceed(BodySignBreathResult bodySignBreathResult) {
            mGetYesterdayMonitorView.showGetBodySignBreathSucceed(bodySignBreathResult);
    }

    @Override
    public void getBodySignBreathFailed(String error) {
        // Breath failures go to their own view method, so the view can tell which of the two
        // requests failed.
        mGetYesterdayMonitorView.showGetBodySignBreathFailed(error);
    }
}
