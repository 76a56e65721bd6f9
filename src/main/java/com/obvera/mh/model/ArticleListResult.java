/*
 * Holds a response whose data is a list of article entries, each with id, title, author, thumbnail
 * string, a collect flag and count, and two integer timestamps, with an error string beside the
 * list.
 */
package com.obvera.mh.model;

import java.util.List;

public class ArticleListResult {

    /**
     * data : [{"id":1,"title":"文章1","author":"作者1","thumb":"","is_my_collect":1,"collect_count":10,"time_created":1461832712,"time_updated":1461832712},{"id":2,"title":"文章2","author":"作者2","thumb":"","is_my_collect":0,"collect_count":5,"time_created":1461832756,"time_updated":1461832756},{"id":3,"title":"文章3","author":"作者3","thumb":"","is_my_collect":1,"collect_count":2,"time_created":1461832814,"time_updated":1461832814}]
     * error :
     */

    public String error;
    public List<Data> data;

    public static class Data {
        /**
         * id : 1
         * title : 文章1
         * author : 作者1
         * thumb :
         * is_my_collect : 1
         * collect_count : 10
         * time_created : 1461832712
         * time_updated : 1461832712
         */

        public int id;
        public String title;
        public String author;
        public String thumb;
        /**
         * An int flag, not a boolean: the sample uses 1 for collected and 0 for not.
         */
        public int is_my_collect;
        public int collect_count;
        /**
         * These timestamps are ints, as in the sample, so values above Integer.MAX_VALUE cannot be
         * held.
         */
        public int time_created;
        public int time_updated;

    }
}
