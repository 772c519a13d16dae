/*
 * Carries one channel's data, filled by Gson from the id, name, status, slug and iconUrl keys and
 * passed between components as a Parcelable. writeToParcel and the private Parcel constructor must
 * use the same field order; the icon Bitmap travels in the parcel but has no JSON key.
 */
package com.zalnevio.goodio;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Channel
 * Wrapper for channel data
 */
public class Channel implements Parcelable {
    @SerializedName("id")
    private int channelId;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private int status;
    @SerializedName("slug")
    private String slug;
    @SerializedName("iconUrl")
    private String iconUrl;

    // Channel icon Bitmap
    private Bitmap icon;

    public String getSlug() {
        return slug;
    }

    // Used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        // Rebuilds a Channel through the private constructor, which reads fields in the order
        // writeToParcel wrote them.
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(channelId);
        out.writeString(name);
        out.writeString(iconUrl);
        // A null icon is written as a null marker and reads back as null.
        out.writeParcelable(icon, flags);
        out.writeInt(status);
        out.writeString(slug);
    }

    /**
     * The read order must match writeToParcel exactly (id, name, iconUrl, icon, status, slug);
     * reordering either side shifts every later field.
     */
    private Channel(Parcel in) {
        channelId = in.readInt();
        name = in.readString();
        iconUrl = in.readString();
        icon = in.readParcelable(
                Bitmap.class.getClassLoader());
        status = in.readInt();
        slug = in.readString();

    }

    /**
     * Empty constructor for Gson and for callers building a Channel by hand.
     */
    public Channel() {}
}
