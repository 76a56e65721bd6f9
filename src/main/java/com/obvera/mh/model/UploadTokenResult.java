/*
 * A response with an error field and a Data object holding bucket, token and filename strings for
 * an upload.
 */
package com.obvera.mh.model;

public class UploadTokenResult{
    public String error;
    public Data data;

    public static class Data{
        public String bucket;
        public String token;
        public String filename;
    }
}
