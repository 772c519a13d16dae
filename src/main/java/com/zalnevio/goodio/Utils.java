/*
 * Static helpers shared by the app's screens. They store preferences in the RUMBLE_PREFERENCES
 * file, including subscriptions and votes kept as JSON arrays that grow by one timestamped entry
 * per save and are searched newest first. They also load the profile picture, check connectivity,
 * look up country names from string resources, show snackbars and build an MD5-based
 * challenge-response token. Several methods need a Context; showSnackbar needs it to be an
 * Activity.
 */
package com.zalnevio.goodio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.zalnevio.goodio.models.VideoItem;

import retrofit2.Call;
import retrofit2.Callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils
 * Misc utilities
 */
public class Utils {
    /**
     * The preferences file that the account screen, ApiClient's cookie lookup and every method
     * below share.
     */
    public static String PREFERENCES_NAME = "RUMBLE_PREFERENCES";
    public static String SUBSCRIPTIONS_KEY = "SUBSCRIPTIONS_TO_CHANNEL";
    public static String RUMBLES_KEY = "RUMBLES";

    /**
     * Lines are joined with no separator, so "a\nb" becomes "ab". A read error stops the loop but
     * keeps what was read, and the stream is closed here either way.
     */
    public static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = sb.toString();
        try {
            is.close();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * With a stored Facebook id the graph picture URL is built locally; otherwise the URL is
     * fetched as text. Both paths end in isValidUrl.
     */
    public static void loadProfilePicture(final Context context) {
        User user = User.getInstance();

        if (user != null && user.getFacebookId() != null) {
            Utils.isValidUrl("https://graph.facebook.com/" + user.getFacebookId()
                    + "/picture?type=large", context);
        }
        else {
            ApiService rumbleApi = ApiClient.createService(ApiService.class);
            Call<String> call = rumbleApi.fetchText("https://rumble.com/rest2.php?profilePicture=1");

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                    Utils.isValidUrl(response.body(), context);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Crashlytics.logException(t);
                }
            });

        }

    }

    /**
     * getActiveNetworkInfo returns null with no active network, which yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Returns a new JsonArray when nothing is stored, so callers never receive null.
     */
    public static JsonArray getSubscriptions(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String subscriptionsJSON = preferences.getString(Utils.SUBSCRIPTIONS_KEY, "");
        if (subscriptionsJSON.equalsIgnoreCase(""))
            return new JsonArray();

        // The stored text must parse as a JSON array, or the cast fails.
        return (JsonArray) new com.google.gson.JsonParser().parse(subscriptionsJSON);
    }

    /**
     * The saved entries from the last to the first, so that a lookup meets an id's current entry
     * before the ones it replaced.
     */
    static JsonArray newestFirst(JsonArray entries) {
        // For example, [A, B, C] gives [C, B, A], and the input array is left unchanged.
        JsonArray newest = new JsonArray();
        for (int i = entries.size() - 1; i >= 0; i--) {
            newest.add(entries.get(i));
        }
        return newest;
    }

    /**
     * Same pattern as getSubscriptions: empty storage gives a new empty array, never null.
     */
    public static JsonArray getRumbles(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String rumblesJSON = preferences.getString(Utils.RUMBLES_KEY, "");
        if (rumblesJSON.equalsIgnoreCase(""))
            return new JsonArray();

        return (JsonArray) new com.google.gson.JsonParser().parse(rumblesJSON);
    }

    public static okhttp3.RequestBody toPlainTextBody(String str) {
        // Wraps a string as a text/plain body, e.g. for a multipart form field.
        return okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), str);
    }

    /**
     * parameters must hold a "RESPONSE" entry. The pattern takes the shortest text after "userid":
     * up to the first quote or comma, so ...,"userid":"123",... gives 123 and "userid":45, gives
     * 45. It needs at least one character on each side, and a non-numeric match throws
     * NumberFormatException. The parsed id is set on the User with setRumblesScore and stored as
     * text under USERID.
     */
    public static void saveUserId(Context context, HashMap<String, String> parameters) {
        User user = User.getInstance();

        // Fetch profile picture again
        Utils.loadProfilePicture(context);

        Pattern pattern = Pattern.compile(".+\"userid\":\"?(.+?)(\"|,).+");
        String response = parameters.get("RESPONSE");
        Matcher matcher = pattern.matcher(response);
        if (matcher.find())
        {
            int userId = Integer.parseInt(matcher.group(1));
            user.setRumblesScore(userId);
            Utils.savePreference(context,"USERID", Integer.toString(userId));
        }
    }

    public static String getCountryName(Context context, String countryId) {
        if (context == null || TextUtils.isEmpty(countryId)) return "";
        // For example, "US" becomes "us_country"; a string resource with that name must exist for
        // the lookup below.
        String resourceName = String.format(Locale.US, "%s%s", countryId.toLowerCase(Locale.US), "_country");
        return context.getString(context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));
    }

    public static void isValidUrl(final String urlStr, final Context context) {
        // Only checks the URL; nothing else is done with it
        if(!URLUtil.isValidUrl(urlStr)) return;

    }

    /**
     * The Activity must contain the content_container view. The snackbar is posted to the UI
     * thread, so this can be called from network callbacks.
     */
    public static void showSnackbar(final Context context, final String message) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(((Activity) context).findViewById(R.id.content_container),
                        message,
                        Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * BigInteger drops leading zero digits, so the loop pads the hex back to 32 characters; a
     * digest starting 0x0a would otherwise give 31. Without MD5 support the result is "".
     */
    public static String md5(String string) {
        String hashedString = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(string.getBytes());
            byte[] hash = digest.digest();
            BigInteger bigInt = new BigInteger(1,hash);
            hashedString = bigInt.toString(16);
            while( hashedString.length() < 32 ){
                hashedString = "0"+hashedString;
            }
        } catch (NoSuchAlgorithmException exception) {
            Crashlytics.logException(exception);
            exception.printStackTrace();
        }
        return hashedString;
    }

    /**
     * Runs iterations + 1 MD5 rounds in total: one over challenge plus password, then each round
     * hashes the previous hash plus the password.
     */
    public static String iteratedMd5(String password, String challenge, int iterations) {
        String hash = md5(challenge + password);
        for(int i=0;i<iterations;i++) {
            hash = md5(hash + password);
        }
        return hash;
    }

    /**
     * Needs at least three challenges; otherwise it returns "". The token has three
     * comma-separated parts: MD5 of the 128-round hash of challenge 0 plus challenge 1, the
     * 128-round hash of challenge 2, and challenge 1 itself.
     */
    public static String buildAuthToken(String[] challenges, String password) {
        String authToken = "";

        if (challenges.length > 2) {
            String hash128a = Utils.iteratedMd5(password, challenges[0], 128);
            hash128a = md5(hash128a + challenges[1]);
            String hash128b = Utils.iteratedMd5(password, challenges[2], 128);
            authToken  = hash128a + "," + hash128b + "," + challenges[1];
        }

        return authToken;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void savePreference(final Context context, final String key, final String value) {
        SharedPreferences preferences =
                context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    // True when the device runs an SDK level below the given one
    public static boolean isSdkBelow(int sdkInt) {
        // For example, with SDK_INT 28, isSdkBelow(29) is true and isSdkBelow(28) is false.
        return (Build.VERSION.SDK_INT < sdkInt);
    }

    /**
     * Uses the application context, not the argument; the SIM's ISO code, such as "us", goes to
     * getCountryName.
     */
    public static String getSimCountryName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) RumbleApp.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        String isoCountryCode = telephonyManager.getSimCountryIso();

        return Utils.getCountryName(RumbleApp.getAppContext(), isoCountryCode);
    }

    /**
     * Appends a new entry on every call, even for a media id already stored. findVoteByMediaId
     * returns the newest match.
     */
    public static void saveVote(Context context,
                                VideoItem videoItem,
                                boolean wasVoteUp,
                                int numResponses) {

        // Reads the whole array, appends one entry and rewrites the key, so the stored list grows
        // by one on every vote.
        JsonArray jsonObjects = getRumbles(context);
        Gson gson = new Gson();
        SharedPreferences preferences =
                context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("mediaId", Integer.valueOf(videoItem.getFeedId()));
        // The vote is stored as the string "1" or "-1"; time is epoch milliseconds.
        jsonObject.addProperty("vote", wasVoteUp ? "1" : "-1");
        jsonObject.addProperty("score", Integer.valueOf(numResponses));
        jsonObject.addProperty("time", Long.valueOf(new Date().getTime()));
        jsonObjects.add(jsonObject);

        String json = gson.toJson(jsonObjects);
        editor.putString(RUMBLES_KEY, json);
        editor.apply();
    }

    public static com.google.gson.JsonObject findVoteByMediaId(Context context, int mediaId) {
        JsonArray jsonObjects = getRumbles(context);

        // Nothing stored gives null, the same as no match.
        if (jsonObjects.size() < 1) return null;
        jsonObjects = newestFirst(jsonObjects);

        for (com.google.gson.JsonElement element : jsonObjects) {
            com.google.gson.JsonObject valueObject = element.getAsJsonObject();

            // After the reversal the first match is the last one saved, so a later vote on the
            // same media overrides an earlier one.
            if (valueObject.get("mediaId").getAsInt() == mediaId) {
                return valueObject;
            }
        }

        return null;
    }

    /**
     * Same append-and-rewrite pattern as saveVote; status is stored as given under isSubscribed.
     */
    public static void saveSubscription(Context context, int channelId, int status) {
        JsonArray jsonObjects = getSubscriptions(context);
        Gson gson = new Gson();
        SharedPreferences preferences =
                context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("channelId", Integer.valueOf(channelId));
        jsonObject.addProperty("isSubscribed", Integer.valueOf(status));
        jsonObject.addProperty("time", Long.valueOf(new Date().getTime()));
        jsonObjects.add(jsonObject);

        String json = gson.toJson(jsonObjects);
        editor.putString(SUBSCRIPTIONS_KEY, json);
        editor.apply();
    }
}
