/*
 * Callback pair: one receives an InputStream, the other a String.
 */
package com.zalnevio.goodio.listeners;

import java.io.InputStream;

public interface StreamCallback {

    void onStreamReady(InputStream stream);

    void onStringReady(String content);
}
