package com.zalnevio.goodio.models;

import android.os.Parcel;
import android.os.Parcelable;

import c.b.d.y.a;
import c.b.d.y.c_2;

/**
 * Feed video model, filled from the keys named in the c_2 annotations and passed between
 * components as a Parcelable.
 */
public class VideoItem implements Parcelable {

    @c_2("mediaId")
    private int mediaId;

    /**
     * Key "fid36" maps to fileId, while "fid" below maps to feedId. The key strings decide the
     * mapping, so renaming a field keeps its key.
     */
    @c_2("fid36")
    private String fileId;

    @c_2("mediaType")
    private int mediaType;

    @c_2("title")
    private String title;

    @c_2("mediaDescription")
    private String mediaDescription;

    @c_2("username")
    private String username;

    @c_2("date")
    private String date;

    @c_2("thumbnailURL")
    private String thumbnailUrl;

    @c_2("mediaURL")
    private String mediaUrl;

    @c_2("apiAccessKey")
    private String apiAccessKey;

    @c_2("pageURL")
    private String pageUrl;

    @c_2("isDownloadingThumbnail")
    private boolean isDownloadingThumbnail;

    @c_2("tags")
    private String tags;

    @c_2("uploadProgress")
    private int uploadProgress;

    @c_2("isBeingUploaded")
    private boolean isBeingUploaded;

    @c_2("uriString")
    private String uriString;

    @c_2("siteId")
    private int siteId;

    @c_2("sectionFront")
    private int sectionFront;

    @c_2("jokarooStatus")
    private int jokarooStatus;

    @c_2("exclusive")
    private int exclusive;

    @c_2("views")
    private int views;

    @c_2("timeAgo")
    private String timeAgo;

    @c_2("duration")
    private String duration;

    @c_2("vUrl")
    private String videoUrl;

    @c_2("eUrl")
    private String embedUrl;

    @c_2("tUrl")
    private String thumbUrl;

    @c_2("videoLength")
    private long videoLength;

    @c_2("userId")
    private int userId;

    @c_2("currentPlayPosition")
    private long currentPlayPosition;

    @c_2("isSubscribedToUser")
    private int isSubscribedToUser;

    @c_2("isSubscribed")
    private int isSubscribed;

    @c_2("profileUrl")
    private String profileUrl;

    @c_2("playerNeedsPrepare")
    private boolean playerNeedsPrepare;

    @c_2("virality")
    private int virality;

    @c_2("shares")
    private int shares;

    @c_2("fid")
    private int feedId;

    @c_2("channelUrl")
    private String channelUrl;

    @c_2("videoWidth")
    private int videoWidth;

    @c_2("videoHeight")
    private int videoHeight;

    @c_2("videoType")
    private int videoType;

    @c_2("playerWindow")
    private int playerWindow;

    @c_2("mute")
    private int mute = 0;

    @c_2("subscriberCount")
    private int subscriberCount;

    /**
     * The nested objects below may be null, as on a no-arg instance. writeParcelable and
     * readParcelable carry a null through.
     */
    @a
    @c_2("commentsCount")
    private CommentsCount commentsCount;

    @a
    @c_2("rumblesVotes")
    private VoteInfo voteInfo;

    @a
    @c_2("videoStats")
    private VideoStats videoStats;

    @c_2("channelId")
    private int channelId;

    @a
    @c_2("status")
    private LicenseStatus status;

    /**
     * Used for placeholder rows. Numbers are 0, booleans false, and strings and nested objects
     * null, so callers must tolerate a null title or URL.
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
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. A Parcel stores no field
        // names, so a swapped or missing line shifts every later value. A new field goes at the
        // same position in both.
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
        // Booleans are written as one byte, 1 or 0, and read back as != 0.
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
        // writeParcelable stores the class name with the data, so a null nested object is restored
        // as null.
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

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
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
        // Each nested read uses that type's class loader to locate its CREATOR.
        this.commentsCount = in.readParcelable(CommentsCount.class.getClassLoader());
        this.voteInfo = in.readParcelable(VoteInfo.class.getClassLoader());
        this.videoStats = in.readParcelable(VideoStats.class.getClassLoader());
        this.channelId = in.readInt();
        this.status = in.readParcelable(LicenseStatus.class.getClassLoader());
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild instances. newArray only
     * allocates, so every slot is null.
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
