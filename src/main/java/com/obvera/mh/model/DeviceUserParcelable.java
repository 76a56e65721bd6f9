/*
 * Carries the left and right user ids and avatar strings of a device between Android components as
 * a Parcelable. writeToParcel writes the four strings in a fixed order. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.obvera.mh.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceUserParcelable implements Parcelable {
    /**
     * Parcelable requires this: the framework uses it to rebuild one instance, or a sized array,
     * from a Parcel.
     */
    public static final Creator<DeviceUserParcelable> CREATOR = new Creator<DeviceUserParcelable>() {
        @Override
        public DeviceUserParcelable createFromParcel(Parcel source) {
            return new DeviceUserParcelable(source);
        }

        @Override
        public DeviceUserParcelable[] newArray(int size) {
            return new DeviceUserParcelable[size];
        }
    };
    private String leftUserId;
    private String leftUserAvatar;
    private String rightUserId;
    private String rightUserAvatar;

    public String getLeftUserId() {
        return leftUserId;
    }

    public void setLeftUserId(String leftUserId) {
        this.leftUserId = leftUserId;
    }

    public String getLeftUserAvatar() {
        return leftUserAvatar;
    }

    public void setLeftUserAvatar(String leftUserAvatar) {
        this.leftUserAvatar = leftUserAvatar;
    }

    public String getRightUserId() {
        return rightUserId;
    }

    public void setRightUserId(String rightUserId) {
        this.rightUserId = rightUserId;
    }

    public String getRightUserAvatar() {
        return rightUserAvatar;
    }

    public void setRightUserAvatar(String rightUserAvatar) {
        this.rightUserAvatar = rightUserAvatar;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor; swapping two lines would put
        // ids into avatar fields.
        dest.writeString(this.leftUserId);
        dest.writeString(this.leftUserAvatar);
        dest.writeString(this.rightUserId);
        dest.writeString(this.rightUserAvatar);
    }

    /**
     * No-argument constructor for building an instance and filling it through the setters before
     * it is parcelled.
     */
    public DeviceUserParcelable() {
    }

    /**
     * Reads in write order: left id, left avatar, right id, right avatar.
     */
    public DeviceUserParcelable(Parcel in) {
        this.leftUserId = in.readString();
        this.leftUserAvatar = in.readString();
        this.rightUserId = in.readString();
        this.rightUserAvatar = in.readString();
    }


}
