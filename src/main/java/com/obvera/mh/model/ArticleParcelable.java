/*
 * Carries an article's identity, collect flag and display text between Android components as a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order, two ints then
 * two strings. The CREATOR rebuilds the object on the receiving side.
 */
package com.obvera.mh.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The article handed to the article page ("extra_data").
 */
public class ArticleParcelable implements Parcelable {
    /**
     * Android looks up this public static field by name when unparcelling; newArray serves typed
     * array creation.
     */
    public static final Creator<ArticleParcelable> CREATOR = new Creator<ArticleParcelable>() {
        @Override
        public ArticleParcelable createFromParcel(Parcel source) {
            return new ArticleParcelable(source);
        }

        @Override
        public ArticleParcelable[] newArray(int size) {
            return new ArticleParcelable[size];
        }
    };
    private int id;
    // 0 未收藏, 1 已收藏
    private int isMyCollect;
    private String title;
    private String imageUrl;

    public ArticleParcelable() {
    }

    /**
     * Reads fields in write order; a new field must be added at the same position here and in
     * writeToParcel, or every later field shifts.
     */
    public ArticleParcelable(Parcel in) {
        this.id = in.readInt();
        this.isMyCollect = in.readInt();
        this.title = in.readString();
        this.imageUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsMyCollect() {
        return isMyCollect;
    }

    public void setIsMyCollect(int isMyCollect) {
        this.isMyCollect = isMyCollect;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
        dest.writeInt(this.isMyCollect);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
    }
}
