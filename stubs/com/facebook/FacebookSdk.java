package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the automatic app event logging setting.
 */
public final class FacebookSdk {

    private static boolean autoLogAppEventsEnabled = true;

    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }
}
