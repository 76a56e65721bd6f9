/*
 * Describes one attribute (Aid) of a device model: its numeric id, name, type code, value range,
 * optional map from value to explanation, read-only flag, symbol and unit. DeviceAttributeInfo
 * collects a list of these per model.
 */
package com.ralvitra.sdk.domain;

import java.util.Map;

public class DeviceAid {

    /**
     * These constants match the type codes stored in mAidType. setAidType does not check its
     * argument, so other ints are stored as given.
     */
    public final static int TYPE_INT = 1;
    public final static int TYPE_BOOLEAN = 2;
    public final static int TYPE_GPS = 3;
    public final static int TYPE_TEXT = 4;
    public final static int TYPE_ENUM = 5;

    /**
     * Aid
     */
    private int mAid;
    /**
     * Name of Aid
     */
    private String mAidName;
    /**
     * Type of Aid<br>
     * 1(int)
     *<br>2(bool)
     *<br>3(GPS)
     *<br>4(text)
     *<br>5(enum)
     */
    private int mAidType;
    /**
     * Map of Aid value and its value-explanation.
     */
    private Map<String, String> mAidValueMap = null;
    /**
     * The maximum value of Aid
     */
    private long mValueMax = Integer.MAX_VALUE;
    /**
     * Minimum value of Aid
     */
    private long mValueMin = Integer.MIN_VALUE;
    /**
     * Whether the Aid is read-only
     */
    private boolean mReadOnly = true;
    /**
     * Symbol
     */
    private String mSymbol;
    /**
     * Unit
     */
    private String mUnit;

    public int getAid() {
        return mAid;
    }

    public String getAidName() {
        return mAidName;
    }

    public int getAidType() {
        return mAidType;
    }

    /**
     * The map is null until setAidValueMap is called.
     */
    public Map<String, String> getAidValueMap() {
        return mAidValueMap;
    }

    /**
     * Until set, this returns Integer.MAX_VALUE widened to long (2147483647), even though the
     * field is a long.
     */
    public long getAidValueMax() {
        return mValueMax;
    }

    /**
     * Until set, this returns Integer.MIN_VALUE widened to long (-2147483648).
     */
    public long getAidValueMin() {
        return mValueMin;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public String getUnit() {
        return mUnit;
    }

    /**
     * Defaults to true, so an Aid is read-only unless setReadOnly(false) is called.
     */
    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setAid(int aid) {
        mAid = aid;
    }

    public void setAidName(String aidName) {
        mAidName = aidName;
    }

    public void setAidType(int aidType) {
        mAidType = aidType;
    }

    public void setAidValueMap(Map<String, String> aidValueMap) {
        mAidValueMap = aidValueMap;
    }

    public void setAidValueMax(long valueMax) {
        mValueMax = valueMax;
    }

    public void setAidValueMin(long valueMin) {
        mValueMin = valueMin;
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
    }

    public void setSymbol(String symbol) {
        mSymbol = symbol;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }
}
