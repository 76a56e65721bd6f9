/*
 * Holds one night's snore response. Data gives a sleep_data block with start, end and fragments,
 * plus counts of snores and interventions. It also holds an intervention list, whose entries carry
 * a time string, and a further fragment list. An error string sits beside data.
 */
package com.obvera.mh.model;

import java.util.List;

public class DaySnoreCycleResult {

    /**
     * data : {"sleep_data":{"sleep_start":"2330","sleep_end":"0530","fragment":[{"start":2200,"end":2300,"value":10},{"start":2300,"end":0,"value":3},{"start":0,"end":100,"value":20},{"start":100,"end":200,"value":30},{"start":200,"end":300,"value":30},{"start":300,"end":400,"value":3},{"start":400,"end":500,"value":20},{"start":500,"end":600,"value":30}]},"intervention_num":0,"snore_num":12}
     * error :
     */

    public Data data;
    public String error;

    public static class Data {
        /**
         * sleep_data : {"sleep_start":"2330","sleep_end":"0530","fragment":[{"start":2200,"end":2300,"value":10},{"start":2300,"end":0,"value":3},{"start":0,"end":100,"value":20},{"start":100,"end":200,"value":30},{"start":200,"end":300,"value":30},{"start":300,"end":400,"value":3},{"start":400,"end":500,"value":20},{"start":500,"end":600,"value":30}]}
         * intervention_num : 0
         * snore_num : 12
         */

        public SleepFragmentBean sleep_data;
        public int intervention_num;
        /**
         * In the sample, snore_num is 12 with intervention_num 0, so the two counts are
         * independent.
         */
        public int snore_num;
        /**
         * Neither list appears in the sample; as object fields they are null until a value is
         * assigned.
         */
        public List<Intervention> intervention;
        public List<TimeValueBean> fragment;
    }


    public static class Intervention {
        public String time;
    }

}
