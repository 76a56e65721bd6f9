/*
 * Callbacks for setting the user's report type, with no payload either way.
 */
package com.obvera.mh.ui.interfaces;

public interface ISetUserReportTypeView {


    void showSetUserReportTypeSucceed();

    void showSetUserReportTypeFailed();
}
