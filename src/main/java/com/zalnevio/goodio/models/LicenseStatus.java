/*
 * License data of a video, filled from JSON by Gson and carried inside VideoItem as a Parcelable.
 * All eight fields are parcelled, but only the name has a getter.
 */
package com.zalnevio.goodio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LicenseStatus implements Parcelable {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("sold")
    private Boolean sold;
    @Expose
    @SerializedName("licenseExternal")
    private Boolean licenseExternal;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("licenseId")
    private Integer licenseId;
    @Expose
    @SerializedName("license")
    private String license;
    @Expose
    @SerializedName("licenseShort")
    private String licenseShort;
    /**
     * JSON key sname fills shortName.
     */
    @Expose
    @SerializedName("sname")
    private String shortName;

    public LicenseStatus() {
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed fields go through writeValue, which tags each value with its type and also carries
        // null, so a missing number or flag comes back as null instead of 0 or false; this write
        // order is the wire format.
        dest.writeValue(this.id);
        dest.writeValue(this.sold);
        dest.writeValue(this.licenseExternal);
        dest.writeString(this.name);
        dest.writeValue(this.licenseId);
        dest.writeString(this.license);
        dest.writeString(this.licenseShort);
        dest.writeString(this.shortName);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; reordering either side shifts every later
     * field.
     */
    protected LicenseStatus(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sold = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.licenseExternal = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.name = in.readString();
        this.licenseId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.license = in.readString();
        this.licenseShort = in.readString();
        this.shortName = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel, including when
     * VideoItem reads its status field.
     */
    public static final Parcelable.Creator<LicenseStatus> CREATOR = new Parcelable.Creator<LicenseStatus>() {
        @Override
        public LicenseStatus createFromParcel(Parcel source) {
            return new LicenseStatus(source);
        }

        @Override
        public LicenseStatus[] newArray(int size) {
            return new LicenseStatus[size];
        }
    };
}
