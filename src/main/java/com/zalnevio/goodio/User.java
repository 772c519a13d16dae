/*
 * Keeps the signed-in user's profile as one shared instance. getInstance reads it lazily from the
 * "user" JSON string in the "rumble" preferences through Gson and caches it, and logout removes
 * that string and drops the cache. Other code reads and changes the cached object, for example the
 * balance, and the setters here only change memory: no method here writes the object back. The
 * annotated fields map JSON keys such as stateprov and postalcode onto camel-case fields.
 */
package com.zalnevio.goodio;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import com.zalnevio.goodio.events.PreferencesHelper;
import com.zalnevio.goodio.models.VideoItem;

import java.util.ArrayList;

/**
 * User
 * Easy access to user profile
 */
public class User {
    @SerializedName("facebookId")
    private String facebookId;
    @SerializedName("apiKey")
    private String apiKey;
    @SerializedName("email")
    private String email;
    @SerializedName("username")
    private String username;
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    @SerializedName("city")
    private String city;
    @SerializedName("stateprov")
    private String stateProv;
    @SerializedName("postalcode")
    private String postalCode;
    @SerializedName("countryId")
    private String countryId;
    @SerializedName("phone")
    private String phone;
    @SerializedName("payinfo")
    private String payinfo;
    /**
     * Raised in memory by the account overview screen when a fetch reports a higher value.
     */
    @SerializedName("balance")
    private float balance;
    @SerializedName("rumblesScore")
    private int rumblesScore;
    @SerializedName("pictureUrl")
    private String pictureUrl;
    @SerializedName("profileUpdated")
    private boolean profileUpdated;
    @SerializedName("isValidated")
    private boolean isValidated;
    @SerializedName("isLoggedIn")
    private boolean isLoggedIn;

    // Not annotated with serialized names
    private ArrayList<VideoItem> votes;
    private Bitmap avatar;

    /**
     * Null until getInstance finds a stored profile, and again after logout.
     */
    private static User instance;

    /**
     * Synchronized, so two threads calling at the same time parse the stored JSON only once and
     * share one instance.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            SharedPreferences preferences =
                    PreferencesHelper
                            .getSharedPreferences(RumbleApp.getAppContext(),
                                    "rumble");

            // Create a new instance of User from the stored User data
            instance = new Gson().fromJson(preferences.getString("user", ""), User.class);
        }

        // With no stored profile a signed-out User is returned, uncached, so a later sign-in is read.
        return instance != null ? instance : new User();
    }

    /**
     * The preferences edit is applied asynchronously, but the in-memory preferences already lack
     * "user", so a getInstance call right after this parses nothing and yields a fresh signed-out
     * User. The cookie store and the RUMBLE_PREFERENCES file are not touched here.
     */
    public void logout() {
        PreferencesHelper
                .getSharedPreferences(RumbleApp.getAppContext(),
                        "rumble").edit().remove("user").apply();
        instance = null;
    }

    public String getAddress() {
        return address;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * A float from the "balance" key; 0 when absent.
     */
    public float getBalance() {
        return balance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getName() {
        return name;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public int getRumblesScore() {
        return rumblesScore;
    }

    public String getStateProv() {
        return stateProv;
    }

    /**
     * Created on first use, so callers never get null, and the same list comes back each time, so
     * additions stay on this instance until logout drops it.
     */
    public ArrayList<VideoItem> getVotes() {
        if (votes == null)
            votes = new ArrayList<>();
        return votes;
    }

    public String getUsername() {
        return username;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public boolean isProfileUpdated() {
        return profileUpdated;
    }

    public boolean isValidated() {
        return isValidated;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setValidated(boolean validated) {
        isValidated = validated;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayinfo(String payinfo) {
        this.payinfo = payinfo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPayinfo() {
        return payinfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setStateProv(String stateProv) {
        this.stateProv = stateProv;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setProfileUpdated(boolean profileUpdated) {
        this.profileUpdated = profileUpdated;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    /**
     * Changes only the cached instance; the account screen saves the value separately under
     * USER_BALANCE.
     */
    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRumblesScore(int rumblesScore) {
        this.rumblesScore = rumblesScore;
    }

    /**
     * Changes memory only; the stored "user" JSON keeps its old apiKey.
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
