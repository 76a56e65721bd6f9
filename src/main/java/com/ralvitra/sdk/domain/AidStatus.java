/*
 * Pairs an Aid with its value, both as strings; the no-argument constructor leaves both null, and
 * the two-argument one sets both at once.
 */
package com.ralvitra.sdk.domain;

/**
 * Aid and its value<br>
 */
public class AidStatus {
    /**
     * Aid
     */
    private String mAid;
    /**
     * Value of Aid
     */
    private String mValue;


    public AidStatus() {

    }

    public AidStatus(String aid, String value) {
        mAid = aid;
        mValue = value;
    }

    public String getAid() {
        return mAid;
    }

    public String getValue() {
        return mValue;
    }

    public void setAid(String aid) {
        mAid = aid;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
