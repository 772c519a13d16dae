/*
 * Sends the device's push registration id, a fixed type of 2 and the stored user id to the push
 * server as a multipart form. It blocks until a request gets a response or five attempts have
 * failed. Between failed attempts it sleeps, doubling the delay each time, so the caller must not
 * be the main thread.
 */
package com.zalnevio.goodio;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Utilities for device registration.
 */
public final class PushRegistrar {

    /**
     * Supplies 0 to 999 ms of jitter for the first retry delay.
     */
    private static final Random random = new Random();

    /**
     * Registers the device.
     */
    static void registerDevice(final Context context, final String regId) {
        Log.i("GCM-PUSH", "registering device (regId = " + regId + ")");
        Map<String, String> params = new HashMap<>();
        params.put("regId", regId);
        params.put("type", "2");
        // Parsing and reformatting normalizes the stored id, so "042" becomes "42". A missing
        // USERID gives "0", and a non-numeric one throws NumberFormatException before any request.
        params.put("uid", Integer.toString(Integer.parseInt(context.getSharedPreferences(
                Utils.PREFERENCES_NAME, Context.MODE_PRIVATE).getString("USERID", "0"))));

        String serverUrl = "https://videos.example/api/PushNotification.php";
        Map<String, okhttp3.RequestBody> map = new HashMap<>();
        map.put("regId", Utils.toPlainTextBody(regId));
        map.put("type", Utils.toPlainTextBody("2"));
        map.put("uid", Utils.toPlainTextBody(params.get("uid")));
        serverUrl += "?a=register";

        Call<String> call = ApiClient
                .createService(ApiService.class)
                .postForm(serverUrl, map);

        // The server might be down, so retry a few times with a growing delay.
        long backoff = 2000 + random.nextInt(1000);
        for (int i = 1; i <= 5; i++) {

            Log.d("GCM-PUSH", "Attempt #" + i + " to register");
            try {
                // A call can only be executed once, so each attempt runs a fresh copy.
                call.clone().execute();
                // Any HTTP response, error status included, ends the loop; only an IOException
                // leads to another attempt.
                return;
            } catch (IOException e) {
                Log.e("GCM-PUSH", "Failed to register on attempt " + i + ":" + e);
                if (i == 5) {
                    break;
                }
                try {
                    Log.d("GCM-PUSH", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted while waiting - stop retrying.
                    Log.d("GCM-PUSH", "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    return;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
    }
}
