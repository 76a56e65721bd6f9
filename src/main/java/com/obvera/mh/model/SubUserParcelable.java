/*
 * Carries a family member's profile between Android components as a Parcel: two integer ids and
 * eight string fields covering name, avatar, body measurements with their units, and birthday.
 * Measurements stay strings, so no number parsing or unit conversion happens here. writeToParcel
 * and the Parcel constructor share one order, and the CREATOR rebuilds the object from it.
 */
package com.obvera.mh.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A family member handed to the profile page ("sub_user"). parent_id 0 is the account owner.
 */
public class SubUserParcelable implements Parcelable {
    /**
     * Android looks up this public static field by name to unparcel the object; newArray serves
     * typed array creation.
     */
    public static final Creator<SubUserParcelable> CREATOR = new Creator<SubUserParcelable>() {
        @Override
        public SubUserParcelable createFromParcel(Parcel source) {
            return new SubUserParcelable(source);
        }

        @Override
        public SubUserParcelable[] newArray(int size) {
            return new SubUserParcelable[size];
        }
    };
    private int id;
    private int parent_id;
    private String nick;
    private String avatar;
    private String sex;
    /**
     * Height and weight are kept as strings, with their unit fields beside them; nothing here
     * converts or validates them.
     */
    private String height;
    private String height_unit;
    private String weight;
    private String weight_unit;
    private String birthday;

    /**
     * Leaves both ints at 0 and every string null until the setters fill them.
     */
    public SubUserParcelable() {
    }

    /**
     * Reads id and parent_id as ints, then the eight strings from nick to birthday. A read out of
     * order shifts every later field.
     */
    public SubUserParcelable(Parcel in) {
        this.id = in.readInt();
        this.parent_id = in.readInt();
        this.nick = in.readString();
        this.avatar = in.readString();
        this.sex = in.readString();
        this.height = in.readString();
        this.height_unit = in.readString();
        this.weight = in.readString();
        this.weight_unit = in.readString();
        this.birthday = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeight_unit() {
        return height_unit;
    }

    public void setHeight_unit(String height_unit) {
        this.height_unit = height_unit;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight_unit() {
        return weight_unit;
    }

    public void setWeight_unit(String weight_unit) {
        this.weight_unit = weight_unit;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(this.id);
        dest.writeInt(this.parent_id);
        dest.writeString(this.nick);
        dest.writeString(this.avatar);
        dest.writeString(this.sex);
        dest.writeString(this.height);
        dest.writeString(this.height_unit);
        dest.writeString(this.weight);
        dest.writeString(this.weight_unit);
        dest.writeString(this.birthday);
    }
}
