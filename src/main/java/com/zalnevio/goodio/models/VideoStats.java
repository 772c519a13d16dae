/*
 * Three nullable counters filled by Gson and carried inside VideoItem as a Parcelable. There are
 * getters but no setters, so values come only from JSON or a Parcel.
 */
package com.zalnevio.goodio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoStats implements Parcelable {

    @Expose
    @SerializedName("revenue")
    private Integer revenue;
    @Expose
    @SerializedName("rumble_plays")
    private Integer plays;
    @Expose
    @SerializedName("youtube_views")
    private Integer youtubeViews;

    public VideoStats() {
    }

    /**
     * Returns Integer, which is null when the key was absent; unboxing that null into an int
     * throws NullPointerException.
     */
    public Integer getRevenue() {
        return revenue;
    }

    public Integer getPlays() {
        return plays;
    }

    public Integer getYoutubeViews() {
        return youtubeViews;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps nulls, so an absent counter is still null after unparceling; the order
        // must match the constructor below.
        dest.writeValue(this.revenue);
        dest.writeValue(this.plays);
        dest.writeValue(this.youtubeViews);
    }

    /**
     * Reads the three values in the same order writeToParcel wrote them.
     */
    protected VideoStats(Parcel in) {
        this.revenue = (Integer) in.readValue(Integer.class.getClassLoader());
        this.plays = (Integer) in.readValue(Integer.class.getClassLoader());
        this.youtubeViews = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR when VideoItem reads its videoStats field back from a Parcel.
     */
    public static final Parcelable.Creator<VideoStats> CREATOR = new Parcelable.Creator<VideoStats>() {
        @Override
        public VideoStats createFromParcel(Parcel source) {
            return new VideoStats(source);
        }

        @Override
        public VideoStats[] newArray(int size) {
            return new VideoStats[size];
        }
    };
}
