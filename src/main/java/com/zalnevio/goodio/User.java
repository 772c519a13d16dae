package com.zalnevio.goodio;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import c.b.d.f_2;
import c.b.d.y.c_2;

import com.zalnevio.goodio.events.PreferencesHelper;
import com.zalnevio.goodio.models.VideoItem;

import java.util.ArrayList;

/**
 * User
 * Easy access to user profile
 */
public class User {
    @c_2("facebookId")
    private String facebookId;
    @c_2("apiKey")
    private String apiKey;
    @c_2("email")
    private String email;
    @c_2("username")
    private String username;
    @c_2("name")
    private String name;
    @c_2("address")
    private String address;
    @c_2("city")
    private String city;
    @c_2("stateprov")
    private String stateProv;
    @c_2("postalcode")
    private String postalCode;
    @c_2("countryId")
    private String countryId;
    @c_2("phone")
    private String phone;
    @c_2("payinfo")
    private String payinfo;
    @c_2("balance")
    private float balance;
    @c_2("rumblesScore")
    private int rumblesScore;
    @c_2("pictureUrl")
    private String pictureUrl;
    @c_2("profileUpdated")
    private boolean profileUpdated;
    @c_2("isValidated")
    private boolean isValidated;
    @c_2("isLoggedIn")
    private boolean isLoggedIn;

    // Not annotated with serialized names
    private ArrayList<VideoItem> votes;
    private Bitmap avatar;

    /**
     * Cached profile; null until the first getInstance and again after logout.
     */
    private static User instance;

    /**
     * Synchronized so concurrent first calls read the stored profile once. The profile lives in
     * the "rumble" preferences file, not in Utils.PREFERENCES_NAME.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            SharedPreferences preferences =
                    PreferencesHelper
                            .getSharedPreferences(RumbleApp.getAppContext(),
                                    "rumble");
            String user = preferences.getString("user", "");

            // Create a new instance of User from the stored User data
            instance = new f_2().a(preferences.getString("user", ""), User.class);
        }

        // Callers should allow for a null result; Utils.loadProfilePicture checks for it.
        return instance;
    }

    /**
     * Removes the stored profile and drops the cache, so the next getInstance reads the
     * preferences again.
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
     * Created on first use, so callers never get null even when no votes were loaded.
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

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRumblesScore(int rumblesScore) {
    }

    public void setApiKey(String apiKey) {
    }
}
