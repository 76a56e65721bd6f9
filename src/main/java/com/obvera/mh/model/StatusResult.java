/*
 * Carries only an error field and an error_message text, with no data payload.
 */
package com.obvera.mh.model;

public class StatusResult{
    public String error;
    public String error_message;
}
