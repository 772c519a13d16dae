package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for the Cast framework's RemoteMediaClient: the media control of a connected cast
 * session. The app only checks that there is one.
 */
public class RemoteMediaClient {
}
