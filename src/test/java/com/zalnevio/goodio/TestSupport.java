package com.zalnevio.goodio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;


import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: a fresh stand-in backend per test with the app's server setting pointed at
 * it, and waiting for the app's network callbacks on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend from its seed and points every request of the app at it. */
    public static BackendServer startServer() {
        BackendServer server = BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(ApiClient.SERVER_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(ApiClient.SERVER_URL, server.url()).commit();
        // The profile is cached in a static between tests: drop it as log-out does.
        User user = User.getInstance();
        if (user != null) {
            user.logout();
        }
        return server;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
