package com.obvera.mh.model;

/**
 * 手动检测报告生成状态的实体类
 */

public class CheckHandlerReportStatusResult {


    /**
     * data : {"is_finish":false}
     * error : GetHandlerReportStatus
     * error_message : 成功
     */

    public Data data;
    public String error;
    /**
     * The sample puts the request name in error and a success text in error_message.
     */
    public String error_message;

    public static class Data {
        /**
         * is_finish : false
         */

        public boolean is_finish;
    }
}
