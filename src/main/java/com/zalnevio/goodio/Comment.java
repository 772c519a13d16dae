/*
 * Holds one comment as Gson maps it from keys such as c_id, c_comment and c_date, together with
 * its score, author and the viewer's vote. Two getters convert stored values: the date is kept in
 * seconds and returned in milliseconds, and the picture URL is kept without a scheme and returned
 * with https: in front.
 */
package com.zalnevio.goodio;

import com.google.gson.annotations.SerializedName;

import com.zalnevio.goodio.ui.videodetail.ExtData;

/**
 * Comment
 */
public class Comment {

    // c_id
    @SerializedName("c_id")
    private int id;

    // profilePicURL
    @SerializedName("profilePicURL")
    private String profilePicUrl;

    // username
    @SerializedName("username")
    private String username;

    // c_comment
    @SerializedName("c_comment")
    private String text;

    // c_date
    @SerializedName("c_date")
    private Long date;

    // c_score
    @SerializedName("c_score")
    private int score;

    // extData
    @SerializedName("extData")
    private ExtData extData;

    // user_vote
    @SerializedName("user_vote")
    private int userVote;

    public void setId(int id) {
        this.id = id;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getText() {
        return text;
    }

    public int getScore() {
        return score;
    }

    public long getDateMillis() {
        // Converts seconds to milliseconds, e.g. 1500000000 becomes 1500000000000. The field is a
        // boxed Long, so it must be set before this is called.
        return date * 1000;
    }

    public String getProfilePicUrl() {
        return String.format("https:%s", profilePicUrl);
    }

    public int getUserVote() {
        return userVote;
    }

    public String getUsername() {
        return username;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public ExtData getExtData() {
        return extData;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Takes seconds, the same unit getDateMillis multiplies.
     */
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * The raw seconds value, which can be null when the JSON had no c_date.
     */
    public Long getDate() {
        return date;
    }

    public int getId() {
        return id;
    }
}
