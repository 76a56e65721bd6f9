/*
 * A response carrying an error field and a Data object with a single token string.
 */
package com.obvera.mh.model;

public class TokenResult{
    public Data data;
    public String error;

    public static class Data{
        public String token;
    }
}
