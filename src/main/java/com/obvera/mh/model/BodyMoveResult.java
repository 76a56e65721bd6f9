/*
 * Holds a body-movement summary response. Its data gives an average move count, an average
 * turn-over count and a chart_data list of MoveRevolveBean days, each with a date, a weekday
 * number and move and revolve counts. An error string sits beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class BodyMoveResult {

    /**
     * data : {"body_move_avg":2,"body_revolve_avg":2,"chart_data":[{"date":"2015-04-01","day_week":3,"move_times":3,"revolve_times":3},{"date":"2015-04-02","day_week":4,"move_times":30,"revolve_times":30},{"date":"2015-04-03","day_week":5,"move_times":3,"revolve_times":3},{"date":"2015-04-04","day_week":6,"move_times":3,"revolve_times":3},{"date":"2015-04-05","day_week":1,"move_times":3,"revolve_times":3},{"date":"2015-04-06","day_week":2,"move_times":2,"revolve_times":2},{"date":"2015-04-07","day_week":3,"move_times":30,"revolve_times":30}]}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * body_move_avg : 2
         * body_revolve_avg : 2
         * chart_data : [{"date":"2015-04-01","day_week":3,"move_times":3,"revolve_times":3},{"date":"2015-04-02","day_week":4,"move_times":30,"revolve_times":30},{"date":"2015-04-03","day_week":5,"move_times":3,"revolve_times":3},{"date":"2015-04-04","day_week":6,"move_times":3,"revolve_times":3},{"date":"2015-04-05","day_week":1,"move_times":3,"revolve_times":3},{"date":"2015-04-06","day_week":2,"move_times":2,"revolve_times":2},{"date":"2015-04-07","day_week":3,"move_times":30,"revolve_times":30}]
         */

        public int body_move_avg;
        public int body_revolve_avg;
        /**
         * One MoveRevolveBean per charted day; a day whose move and revolve counts are both -1
         * reports true from its isNull.
         */
        public List<MoveRevolveBean> chart_data;

        @Override
        public String toString() {
            // The label is MoveRevolveChartBean, and chart_data prints through the list's
            // toString, which calls each entry's own toString.
            return "MoveRevolveChartBean{" +
                    "body_move_avg=" + body_move_avg +
                    ", body_revolve_avg=" + body_revolve_avg +
                    ", chart_data=" + chart_data +
                    '}';
        }
    }
}
