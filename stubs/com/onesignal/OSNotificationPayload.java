package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for OneSignal's OSNotificationPayload: the data a notification carries.
 */
public class OSNotificationPayload {

    public JSONObject additionalData;
    public String launchURL;
}
