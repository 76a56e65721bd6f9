/*
 * Sets a report type string for one user id; the callbacks carry nothing.
 */
package com.obvera.mh.presenter.interfaces;

public interface ISetUserReportTypePresenter {
    public void setUserReportTypeToServer(String userId, String type);

    public void setUserReportTypeSucceed();

    public void setUserReportTypeFailed();
}
