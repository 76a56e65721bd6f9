/*
 * Static helpers that save, query, mark as uploaded and delete ReportFileTable rows through the
 * xUtils DbManager built from AppContext.sDaoConfig. Each method gets the manager on every call.
 * Exceptions are caught and their traces printed, so callers get no error signal, except that the
 * query returns null when it fails.
 */
package com.obvera.mh.logic.db;

import com.obvera.mh.app.AppContext;
import com.obvera.mh.model.ReportFileTable;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class DbUtil {
    public static void saveReportFileList(List<ReportFileTable> reportFileTableList) {
        DbManager db = x.getDb(AppContext.sDaoConfig);
        try {
            db.save(reportFileTableList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static List<ReportFileTable> queryNoUploadReportFile(String uuid) {
        DbManager db = x.getDb(AppContext.sDaoConfig);
        List<ReportFileTable> reportFileTableList;
        try {
            reportFileTableList = db.selector(ReportFileTable.class)
                    .where("user_id", "=", uuid)
                    .and("is_upload", "=", false)
                    .findAll();
        } catch (Exception ex) {
            reportFileTableList = null;
            ex.printStackTrace();
        }
        return reportFileTableList;
    }

    public static void updateReportFileUploadStatus(String reportFileName) {
        DbManager db = x.getDb(AppContext.sDaoConfig);
        ReportFileTable reportFileTable;
        try {
            // Only the first row with that file name is marked. If no row is found, the call on
            // the null result throws, the exception is caught, and the table is left unchanged.
            reportFileTable = db.selector(ReportFileTable.class)
                    .where("file_name", "=", reportFileName)
                    .findFirst();
            reportFileTable.setUpload(true);
            db.saveOrUpdate(reportFileTable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void deleteReportFile(List<ReportFileTable> reportFileTableList) {
        DbManager db = x.getDb(AppContext.sDaoConfig);
        try {
            db.delete(reportFileTableList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
