/*
 * Declares setting the report type for a given sub-user.
 */
package com.obvera.mh.logic.interfaces;

public interface ISetUserReportTypeModel
{
    void setUserReportType(String subUserId, String type);
}
