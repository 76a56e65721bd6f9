package com.obvera.mh.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One sleep report file pulled from the pillow, and whether it has been uploaded.
 */
@Table(name = "report_file")
public class ReportFileTable {
    /**
     * autoGen lets the database assign the id on insert; the class exposes no accessor for it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "user_id")
    private String userId;
    @Column(name = "file_name")
    private String fileName;
    @Column(name = "is_upload")
    private boolean upload;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }
}
