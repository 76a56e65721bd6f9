/*
 * A response with an error field and a Data object holding bucket, token, filename and job_id
 * strings for an upload.
 */
package com.obvera.mh.model;

public class UploadFileTokenResult{
    public String error;
    public Data data;

    public static class Data{
        public String bucket;
        public String token;
        public String filename;
        public String job_id;
    }
}
