/*
 * Sends a user's report type to a model and shows the outcome on the view. The model is created
 * with this presenter as its listener and answers through the Succeed or Failed method, each
 * forwarding to the matching view method.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.SetUserReportTypeModel;
import com.obvera.mh.logic.interfaces.ISetUserReportTypeModel;
import com.obvera.mh.presenter.interfaces.ISetUserReportTypePresenter;
import com.obvera.mh.ui.interfaces.ISetUserReportTypeView;

public class SetUserReportTypePresenter implements ISetUserReportTypePresenter {
    private ISetUserReportTypeView mSetUserReportTypeView;
    private ISetUserReportTypeModel mSetUserReportTypeModel;

    public SetUserReportTypePresenter(ISetUserReportTypeView view){
        mSetUserReportTypeView = view;
        // Created after the view is stored, so a reply arriving through this presenter finds
        // mSetUserReportTypeView already assigned.
        mSetUserReportTypeModel = new SetUserReportTypeModel(this);
    }

    @Override
    public void setUserReportTypeToServer(String userId, String reportType) {
        mSetUserReportTypeModel.setUserReportType(userId,reportType);
    }

    @Override
    public void setUserReportTypeSucceed() {
        mSetUserReportTypeView.showSetUserReportTypeSucceed();
    }

    @Override
    public void setUserReportTypeFailed() {
        mSetUserReportTypeView.showSetUserReportTypeFailed();
    }
}
