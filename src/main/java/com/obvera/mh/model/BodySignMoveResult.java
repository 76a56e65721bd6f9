/*
 * Holds one night's body-movement response. Its data gives a move count and a turn-over count,
 * each with a trend string, a rank for turning, separate fragment lists for moves and turns, and a
 * sleep_data block with start, end and fragments. An error string sits beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class BodySignMoveResult {

    /**
     * data : {"body_move":2,"body_move_tend":"0","body_revolve":3,"body_revolve_tend":"0","body_revolve_rank":"4","fragment_move":[{"start":2200,"end":100,"value":3},{"start":100,"end":300,"value":2},{"start":300,"end":600,"value":1}],"fragment_revolve":[{"start":2200,"end":100,"value":4},{"start":100,"end":300,"value":2},{"start":300,"end":600,"value":1}],"sleep_data":{"sleep_start":"2330","sleep_end":"0530","fragment":[{"start":2200,"end":2300,"value":2},{"start":2300,"end":0,"value":2},{"start":0,"end":100,"value":4},{"start":100,"end":200,"value":2},{"start":200,"end":300,"value":4},{"start":300,"end":400,"value":1},{"start":400,"end":500,"value":2},{"start":500,"end":600,"value":3}]}}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * body_move : 2
         * body_move_tend : 0
         * body_revolve : 3
         * body_revolve_tend : 0
         * body_revolve_rank : 4
         * fragment_move : [{"start":2200,"end":100,"value":3},{"start":100,"end":300,"value":2},{"start":300,"end":600,"value":1}]
         * fragment_revolve : [{"start":2200,"end":100,"value":4},{"start":100,"end":300,"value":2},{"start":300,"end":600,"value":1}]
         * sleep_data : {"sleep_start":"2330","sleep_end":"0530","fragment":[{"start":2200,"end":2300,"value":2},{"start":2300,"end":0,"value":2},{"start":0,"end":100,"value":4},{"start":100,"end":200,"value":2},{"start":200,"end":300,"value":4},{"start":300,"end":400,"value":1},{"start":400,"end":500,"value":2},{"start":500,"end":600,"value":3}]}
         */

        public int body_move;
        /**
         * The trend is a string ("0" in the sample), so it is compared as text.
         */
        public String body_move_tend;
        public int body_revolve;
        public String body_revolve_tend;
        /**
         * Only turning has a rank here; moves have a count and trend only.
         */
        public String body_revolve_rank;
        public SleepFragmentBean sleep_data;
        /**
         * Move and turn fragments are kept in two lists. In the sample, both use the same three
         * spans, 2200 to 100, 100 to 300 and 300 to 600, with their own values.
         */
        public List<TimeValueBean> fragment_move;
        public List<TimeValueBean> fragment_revolve;

        @Override
        public String toString() {
            // The label is BodySignMoveBean; it prints all eight fields, and both fragment lists
            // print through the list toString.
            return "BodySignMoveBean{" +
                    "body_move=" + body_move +
                    ", body_move_tend='" + body_move_tend + '\'' +
                    ", body_revolve=" + body_revolve +
                    ", body_revolve_tend='" + body_revolve_tend + '\'' +
                    ", body_revolve_rank='" + body_revolve_rank + '\'' +
                    ", fragment_move=" + fragment_move +
                    ", fragment_revolve=" + fragment_revolve +
                    ", sleep_data=" + sleep_data +
                    '}';
        }

    }
}
