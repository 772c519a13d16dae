package com.zalnevio.goodio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.zalnevio.goodio.ui.main.LoginManager;


import java.time.Duration;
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
        // A device creates the manifest's providers before the app starts; Robolectric leaves it to us.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalnevio.goodio.com.squareup.picasso");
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

    /**
     * The start of the program: the launcher entry under the application's own name (the drawer
     * screen has an entry of its own, under its title).
     */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.labelRes == 0 && entry.activityInfo.nonLocalizedLabel == null) {
                return main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            }
        }
        throw new AssertionError("no launcher entry under the application's name");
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
            // the clock moves on too, so frames are drawn and delayed work comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
