/*
 * Asks a model for one user's summary of a given day and forwards the result or an error string to
 * the view. The model is created in the constructor with this presenter, and the presenter only
 * relays, holding no cached summary.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetDaySummaryModel;
import com.obvera.mh.logic.interfaces.IGetDaySummaryModel;
import com.obvera.mh.model.DaySummaryResult;
import com.obvera.mh.presenter.interfaces.IGetDaySummaryPresenter;
import com.obvera.mh.ui.interfaces.IGetDaySummaryView;

public class GetDaySummaryPresenter implements IGetDaySummaryPresenter {

    private IGetDaySummaryView mGetDaySummaryView;
    private IGetDaySummaryModel mGetDaySummaryModel;

    public GetDaySummaryPresenter(IGetDaySummaryView getDaySummaryView){
        this.mGetDaySummaryView = getDaySummaryView;
        this.mGetDaySummaryModel = new GetDaySummaryModel(this);
    }

    @Override
    public void getDaySummary(String day,int userId) {

        // The model takes its arguments in the reverse order from this method: a call with day d
        // and userId 7 becomes getSummary(7, d), so changing either signature must keep this swap.
        mGetDaySummaryModel.getSummary(userId,day);
    }

    @Override
    public void getDaySummarySucceed(DaySummaryResult daySummaryResult) {
        mGetDaySummaryView.showGetSummarySucceed(daySummaryResult);
    }

    @Override
    public void getDaySummaryFailed(String error) {
        mGetDaySummaryView.showGetSummaryFailed(error);
    }
}
