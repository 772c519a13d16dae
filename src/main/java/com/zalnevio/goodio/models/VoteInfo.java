/*
 * Vote data filled by Gson from snake_case keys and carried inside VideoItem as a Parcelable. All
 * five nullable Integer fields are parcelled, but only score and userVote have getters.
 */
package com.zalnevio.goodio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoteInfo implements Parcelable {

    @Expose
    @SerializedName("score")
    private Integer score;
    @Expose
    @SerializedName("votes")
    private Integer votes;
    @Expose
    @SerializedName("content_id")
    private Integer contentId;
    @Expose
    @SerializedName("content_type")
    private Integer contentType;
    @Expose
    @SerializedName("user_vote")
    private Integer userVote;

    public VoteInfo() {
    }

    /**
     * Null when the JSON lacked the key; unboxing null into an int throws NullPointerException.
     */
    public Integer getScore() {
        return score;
    }


    /**
     * Nullable, like score.
     */
    public Integer getUserVote() {
        return userVote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value goes through writeValue, which records a type tag and allows null; the
        // constructor must read the five in this same order.
        dest.writeValue(this.score);
        dest.writeValue(this.votes);
        dest.writeValue(this.contentId);
        dest.writeValue(this.contentType);
        dest.writeValue(this.userVote);
    }

    /**
     * Casting readValue results to Integer works because writeToParcel wrote only Integer values
     * or null.
     */
    protected VoteInfo(Parcel in) {
        this.score = (Integer) in.readValue(Integer.class.getClassLoader());
        this.votes = (Integer) in.readValue(Integer.class.getClassLoader());
        this.contentId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.contentType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.userVote = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * VideoItem reaches this CREATOR through readParcelable when rebuilding its voteInfo field.
     */
    public static final Parcelable.Creator<VoteInfo> CREATOR = new Parcelable.Creator<VoteInfo>() {
        @Override
        public VoteInfo createFromParcel(Parcel source) {
            return new VoteInfo(source);
        }

        @Override
        public VoteInfo[] newArray(int size) {
            return new VoteInfo[size];
        }
    };
}
