/*
 * A response with an error field and a Data object holding one string value.
 */
package com.obvera.mh.model;

public class VersionResult{
    public String error;
    public Data data;

    public static class Data{
        public String value;
    }
}
