package com.onesignal;

/**
 * Stand-in for OneSignal's OSNotificationOpenResult: what the notification-opened handler is
 * given when the user opens a notification.
 */
public class OSNotificationOpenResult {

    public OSNotification notification;
}
