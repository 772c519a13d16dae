/*
 * A Parcelable holder for one nullable comment total. Gson fills it from the "count" key, and
 * Parcel carries it between components. writeToParcel and the Parcel constructor must stay in
 * step.
 */
package com.zalnevio.goodio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Comment total nested in VideoItem; the count is a boxed Integer and may be null.
 */
public class CommentsCount implements Parcelable {

    @Expose
    @SerializedName("count")
    private Integer count;

    public CommentsCount() {
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with the value, so a null count survives; the constructor
        // below reads it back with readValue.
        dest.writeValue(this.count);
    }

    protected CommentsCount(Parcel in) {
        this.count = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<CommentsCount> CREATOR = new Parcelable.Creator<CommentsCount>() {
        @Override
        public CommentsCount createFromParcel(Parcel source) {
            return new CommentsCount(source);
        }

        @Override
        public CommentsCount[] newArray(int size) {
            return new CommentsCount[size];
        }
    };
}
