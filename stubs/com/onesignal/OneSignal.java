package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the OneSignal push SDK. There is no push service here: it keeps the init options
 * (among them the notification-opened handler), the tags sent and the e-mail set, so that a run
 * can read them back. A notification the user opens is handed to handleNotificationOpen, which
 * passes it to the handler once init() has run.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface ChangeTagsUpdateHandler {
        void onSuccess(JSONObject tags);

        void onFailure(SendTagsError error);
    }

    public static class SendTagsError {

        private final int code;
        private final String message;

        SendTagsError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class Builder {

        final Context context;
        OSInFocusDisplayOption displayOption;
        NotificationOpenedHandler notificationOpenedHandler;
        boolean unsubscribeWhenNotificationsAreDisabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.notificationOpenedHandler = handler;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            this.unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            initBuilder = this;
        }
    }

    private static Builder initBuilder;
    private static final JSONObject tags = new JSONObject();
    private static String email;
    static String userId;
    static String emailId;
    static long lastSessionTime;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static synchronized void sendTags(JSONObject keyValues) {
        try {
            for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); ) {
                String key = keys.next();
                tags.put(key, keyValues.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized JSONObject getTags() {
        try {
            return new JSONObject(tags.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void setEmail(String email) {
        OneSignal.email = email;
    }

    public static String getEmail() {
        return email;
    }

    /**
     * What the device does when the user opens a notification: the result goes to the handler
     * set at init. Nothing is done before init.
     */
    public static void handleNotificationOpen(OSNotificationOpenResult result) {
        if (initBuilder != null && initBuilder.notificationOpenedHandler != null)
            initBuilder.notificationOpenedHandler.notificationOpened(result);
    }

    static void saveUserId(String id) {
        userId = id;
    }

    static void saveEmailId(String id) {
        emailId = id;
    }

    static void setLastSessionTime(long time) {
        lastSessionTime = time;
    }
}
