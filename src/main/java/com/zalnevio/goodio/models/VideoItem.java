/*
 * Flat data holder for one feed entry: Gson fills the fields from JSON keys, and writeToParcel and
 * the Parcel constructor copy all of them, including four nested Parcelables, in one fixed order.
 * Most fields are read only through getters. Only subscriber count, play position and subscription
 * flag have setters. The no-argument constructor gives an item of zeros, false and nulls, which
 * FeedViewModel uses to pad short pages.
 */
package com.zalnevio.goodio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Feed video model, filled from the keys named in the SerializedName annotations and passed between
 * components as a Parcelable.
 */
public class VideoItem implements Parcelable {

    /**
     * JSON keys differ from several field names, so a field can be renamed without touching the
     * JSON mapping, while changing a key string changes which JSON value lands here.
     */
    @SerializedName("mediaId")
    private int mediaId;

    /**
     * fid36 and fid are distinct keys: this one fills the String fileId, the other fills the int
     * feedId.
     */
    @SerializedName("fid36")
    private String fileId;

    @SerializedName("mediaType")
    private int mediaType;

    @SerializedName("title")
    private String title;

    @SerializedName("mediaDescription")
    private String mediaDescription;

    @SerializedName("username")
    private String username;

    @SerializedName("date")
    private String date;

    /**
     * thumbnailURL and tUrl are separate keys, read through getThumbnailUrl and getThumbUrl
     * respectively.
     */
    @SerializedName("thumbnailURL")
    private String thumbnailUrl;

    @SerializedName("mediaURL")
    private String mediaUrl;

    @SerializedName("apiAccessKey")
    private String apiAccessKey;

    @SerializedName("pageURL")
    private String pageUrl;

    /**
     * Boolean fields such as this one are parcelled as a single byte, 1 or 0.
     */
    @SerializedName("isDownloadingThumbnail")
    private boolean isDownloadingThumbnail;

    @SerializedName("tags")
    private String tags;

    @SerializedName("uploadProgress")
    private int uploadProgress;

    @SerializedName("isBeingUploaded")
    private boolean isBeingUploaded;

    @SerializedName("uriString")
    private String uriString;

    @SerializedName("siteId")
    private int siteId;

    @SerializedName("sectionFront")
    private int sectionFront;

    @SerializedName("jokarooStatus")
    private int jokarooStatus;

    @SerializedName("exclusive")
    private int exclusive;

    @SerializedName("views")
    private int views;

    @SerializedName("timeAgo")
    private String timeAgo;

    @SerializedName("duration")
    private String duration;

    @SerializedName("vUrl")
    private String videoUrl;

    @SerializedName("eUrl")
    private String embedUrl;

    @SerializedName("tUrl")
    private String thumbUrl;

    /**
     * Both this field and currentPlayPosition are longs and go through writeLong and readLong.
     */
    @SerializedName("videoLength")
    private long videoLength;

    @SerializedName("userId")
    private int userId;

    /**
     * Has a setter, and its value survives parcelling.
     */
    @SerializedName("currentPlayPosition")
    private long currentPlayPosition;

    @SerializedName("isSubscribedToUser")
    private int isSubscribedToUser;

    /**
     * Stored as an int, not a boolean, and changed through setIsSubscribed.
     */
    @SerializedName("isSubscribed")
    private int isSubscribed;

    @SerializedName("profileUrl")
    private String profileUrl;

    @SerializedName("playerNeedsPrepare")
    private boolean playerNeedsPrepare;

    @SerializedName("virality")
    private int virality;

    @SerializedName("shares")
    private int shares;

    @SerializedName("fid")
    private int feedId;

    @SerializedName("channelUrl")
    private String channelUrl;

    @SerializedName("videoWidth")
    private int videoWidth;

    @SerializedName("videoHeight")
    private int videoHeight;

    @SerializedName("videoType")
    private int videoType;

    @SerializedName("playerWindow")
    private int playerWindow;

    /**
     * Explicitly 0, the same as the int default; if Gson finds no mute key the value stays 0.
     */
    @SerializedName("mute")
    private int mute = 0;

    @SerializedName("subscriberCount")
    private int subscriberCount;

    @Expose
    @SerializedName("commentsCount")
    private CommentsCount commentsCount;

    @Expose
    @SerializedName("rumblesVotes")
    private VoteInfo voteInfo;

    @Expose
    @SerializedName("videoStats")
    private VideoStats videoStats;

    @SerializedName("channelId")
    private int channelId;

    @Expose
    @SerializedName("status")
    private LicenseStatus status;

    /**
     * Every reference field starts null, so code reading a blank padding item must handle null
     * strings and null nested objects.
     */
    public VideoItem() {
    }

    public LicenseStatus getStatus() {
        return status;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getViews() {
        return views;
    }

    public String getApiAccessKey() {
        return apiAccessKey;
    }

    public void setSubscriberCount(int subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    /**
     * Null when the JSON lacked the key or the item is a blank padding item.
     */
    public CommentsCount getCommentsCount() {
        return commentsCount;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public int getExclusive() {
        return exclusive;
    }

    public int getFeedId() {
        return feedId;
    }

    public String getFileId() {
        return fileId;
    }

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public int getIsSubscribedToUser() {
        return isSubscribedToUser;
    }

    public String getMediaDescription() {
        return mediaDescription;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public VoteInfo getVoteInfo() {
        return voteInfo;
    }

    public int getShares() {
        return shares;
    }

    public int getSubscriberCount() {
        return subscriberCount;
    }

    public String getTags() {
        return tags;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mediaId);
        dest.writeString(this.fileId);
        dest.writeInt(this.mediaType);
        dest.writeString(this.title);
        dest.writeString(this.mediaDescription);
        dest.writeString(this.username);
        dest.writeString(this.date);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.apiAccessKey);
        dest.writeString(this.pageUrl);
        // Booleans are written as one byte each; the constructor turns any nonzero byte back into
        // true.
        dest.writeByte(this.isDownloadingThumbnail ? (byte) 1 : (byte) 0);
        dest.writeString(this.tags);
        dest.writeInt(this.uploadProgress);
        dest.writeByte(this.isBeingUploaded ? (byte) 1 : (byte) 0);
        dest.writeString(this.uriString);
        dest.writeInt(this.siteId);
        dest.writeInt(this.sectionFront);
        dest.writeInt(this.jokarooStatus);
        dest.writeInt(this.exclusive);
        dest.writeInt(this.views);
        dest.writeString(this.timeAgo);
        dest.writeString(this.duration);
        dest.writeString(this.videoUrl);
        dest.writeString(this.embedUrl);
        dest.writeString(this.thumbUrl);
        dest.writeLong(this.videoLength);
        dest.writeInt(this.userId);
        dest.writeLong(this.currentPlayPosition);
        dest.writeInt(this.isSubscribedToUser);
        dest.writeInt(this.isSubscribed);
        dest.writeString(this.profileUrl);
        dest.writeByte(this.playerNeedsPrepare ? (byte) 1 : (byte) 0);
        dest.writeInt(this.virality);
        dest.writeInt(this.shares);
        dest.writeInt(this.feedId);
        dest.writeString(this.channelUrl);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeInt(this.videoType);
        dest.writeInt(this.playerWindow);
        dest.writeInt(this.mute);
        dest.writeInt(this.subscriberCount);
        // writeParcelable writes the class name before the object and accepts null, so a missing
        // nested object comes back as null; each nested type supplies its own CREATOR.
        dest.writeParcelable(this.commentsCount, flags);
        dest.writeParcelable(this.voteInfo, flags);
        dest.writeParcelable(this.videoStats, flags);
        dest.writeInt(this.channelId);
        dest.writeParcelable(this.status, flags);
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public VideoStats getVideoStats() {
        return videoStats;
    }

    public void setCurrentPlayPosition(long currentPlayPosition) {
        this.currentPlayPosition = currentPlayPosition;
    }

    public long getCurrentPlayPosition() {
        return currentPlayPosition;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; a mismatch misreads every field
     * after it.
     */
    protected VideoItem(Parcel in) {
        this.mediaId = in.readInt();
        this.fileId = in.readString();
        this.mediaType = in.readInt();
        this.title = in.readString();
        this.mediaDescription = in.readString();
        this.username = in.readString();
        this.date = in.readString();
        this.thumbnailUrl = in.readString();
        this.mediaUrl = in.readString();
        this.apiAccessKey = in.readString();
        this.pageUrl = in.readString();
        this.isDownloadingThumbnail = in.readByte() != 0;
        this.tags = in.readString();
        this.uploadProgress = in.readInt();
        this.isBeingUploaded = in.readByte() != 0;
        this.uriString = in.readString();
        this.siteId = in.readInt();
        this.sectionFront = in.readInt();
        this.jokarooStatus = in.readInt();
        this.exclusive = in.readInt();
        this.views = in.readInt();
        this.timeAgo = in.readString();
        this.duration = in.readString();
        this.videoUrl = in.readString();
        this.embedUrl = in.readString();
        this.thumbUrl = in.readString();
        this.videoLength = in.readLong();
        this.userId = in.readInt();
        this.currentPlayPosition = in.readLong();
        this.isSubscribedToUser = in.readInt();
        this.isSubscribed = in.readInt();
        this.profileUrl = in.readString();
        this.playerNeedsPrepare = in.readByte() != 0;
        this.virality = in.readInt();
        this.shares = in.readInt();
        this.feedId = in.readInt();
        this.channelUrl = in.readString();
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.videoType = in.readInt();
        this.playerWindow = in.readInt();
        this.mute = in.readInt();
        this.subscriberCount = in.readInt();
        // Passing the nested class's class loader lets readParcelable find that class and its
        // CREATOR.
        this.commentsCount = in.readParcelable(CommentsCount.class.getClassLoader());
        this.voteInfo = in.readParcelable(VoteInfo.class.getClassLoader());
        this.videoStats = in.readParcelable(VideoStats.class.getClassLoader());
        this.channelId = in.readInt();
        this.status = in.readParcelable(LicenseStatus.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild VideoItems from a Parcel and to allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
