/*
 * Three unsent rows are saved through DbUtil, two for user "7" and one for "8". One of user 7's
 * rows is marked sent by its file name, and the unsent query for "7" must then return only the
 * other. Deleting that result must leave user 7 with no unsent rows.
 */
package com.obvera.mh.model;

import static org.junit.Assert.assertEquals;

import com.obvera.mh.logic.db.DbUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportFileTableTest {

    /**
     * Every row starts unsent, so only the status update changes what the query returns.
     */
    private static ReportFileTable row(String userId, String fileName) {
        ReportFileTable table = new ReportFileTable();
        table.setUserId(userId);
        table.setFileName(fileName);
        table.setUpload(false);
        return table;
    }

    @Test
    public void uploadBookkeepingFindsTheRowsByUserAndFile() {
        DbUtil.saveReportFileList(Arrays.asList(row("7", "/r/a.json"), row("7", "/r/b.json"), row("8", "/r/c.json")));
        DbUtil.updateReportFileUploadStatus("/r/a.json");

        List<ReportFileTable> left = DbUtil.queryNoUploadReportFile("7");
        assertEquals(1, left.size());
        assertEquals("/r/b.json", left.get(0).getFileName());

        DbUtil.deleteReportFile(left);
        assertEquals(0, DbUtil.queryNoUploadReportFile("7").size());
    }
}
