package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's AccessToken. There is no Facebook account here: no token
 * exists until a caller sets one with setCurrentAccessToken, giving with it the profile that
 * the Graph API answers for /me (see GraphRequest). Logging out clears it.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    JSONObject getProfile() {
        return profile;
    }
}
