package com.zalnevio.goodio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.zalnevio.goodio.ui.main.LoginManager;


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
        // The profile and the cookies are kept in statics between tests: a new process has none.
        User user = User.getInstance();
        if (user != null) {
            user.logout();
        }
        try {
            java.lang.reflect.Field cookies = ApiClient.class.getDeclaredField("cookieManager");
            cookies.setAccessible(true);
            ((java.net.CookieManager) cookies.get(null)).getCookieStore().removeAll();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        CookieManagerHolder.getCookieManager().getCookieStore().removeAll();
        return server;
    }

    /** Signs in through the app's own LoginManager, as the main screen's silent sign-in does. */
    public static void signIn(String username, String password) {
        boolean[] signedIn = {false};
        new LoginManager(username, password, false, new LoginManager.LoginCallback() {
            @Override
            public void onLoggedIn(boolean rememberMe, Integer subscriptionsCount) {
                signedIn[0] = true;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError("sign-in refused: " + message);
            }
        });
        waitFor(() -> signedIn[0]);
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
