package com.zalnevio.goodio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.zalnevio.goodio.models.VideoItem;
import com.zalnevio.goodio.tag.Tag;
import com.zalnevio.goodio.tag.TagDatabase;
import com.zalnevio.goodio.ui.main.ContainerActivity;
import com.zalnevio.goodio.ui.main.LoginManager;
import com.zalnevio.goodio.ui.main.RumbleMainActivity;
import com.zalnevio.goodio.ui.myvideos.MediaTabsFragment;

import backend.BackendServer;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared by the tests: a fresh stand-in backend per test with the app's server setting pointed at
 * it, signing in, waiting for the app's network callbacks on the main looper, and the screens that
 * several tests open.
 */
public final class TestSupport {

    private static final List<ActivityController<RumbleMainActivity>> mainScreens = new ArrayList<>();

    private TestSupport() {
    }

    /** Starts the backend from its seed and points every request of the app at it. */
    public static BackendServer startServer() {
        return startServer(seed -> seed);
    }

    /** Starts the backend from its seed as changed by edit. */
    public static BackendServer startServer(UnaryOperator<String> edit) {
        BackendServer server;
        try {
            Path seed = Files.createTempFile("seed", ".json");
            Files.writeString(seed, edit.apply(Files.readString(Path.of("stubs/backend/seed.json"))));
            server = BackendServer.start(seed.toString());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // A device creates the manifest's providers before the app starts; Robolectric leaves it to us.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalnevio.goodio.com.squareup.picasso");
        Robolectric.setupContentProvider(RumbleSuggestionsProvider.class, RumbleSuggestionsProvider.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(ApiClient.SERVER_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(ApiClient.SERVER_URL, server.url()).commit();
        // The profile and the cookies are kept in statics between tests: a new process has none.
        User user = User.getInstance();
        if (user != null) {
            user.logout();
        }
        try {
            Field cookies = ApiClient.class.getDeclaredField("cookieManager");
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

    /**
     * Signs in through the app's own LoginManager, as the main screen's silent sign-in does, and
     * gives the number of subscriptions it reports.
     */
    public static int signIn(String username, String password) {
        Integer[] subscriptions = {null};
        new LoginManager(username, password, false, new LoginManager.LoginCallback() {
            @Override
            public void onLoggedIn(boolean rememberMe, Integer subscriptionsCount) {
                subscriptions[0] = subscriptionsCount;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError("sign-in refused: " + message);
            }
        });
        waitFor(() -> subscriptions[0] != null);
        return subscriptions[0];
    }

    /** The signed-in user's profile as the server holds it. */
    public static JsonObject serverProfile() throws IOException {
        return ApiClient.createService(ApiService.class).fetchJson("https://videos.example/rest2.php?profileInfo=1").execute().body();
    }


    /** The main screen as the launcher starts it, once it shows its first page (after the silent sign-in, if any). */
    public static ActivityController<RumbleMainActivity> mainScreen() {
        return mainScreen(launcherIntent());
    }

    /** The main screen started by that intent, once it shows its first page. */
    public static ActivityController<RumbleMainActivity> mainScreen(Intent intent) {
        ActivityController<RumbleMainActivity> controller = Robolectric.buildActivity(RumbleMainActivity.class, intent).setup();
        mainScreens.add(controller);
        waitFor(() -> page(controller.get()) != null);
        return controller;
    }

    /**
     * Ends the main screens the test started. Their bus subscriptions end first: stopping the last
     * screen sends the app to the background, and the tag statistics that go out then (clearing
     * the tag store, which outlives a test) would otherwise land in a later test.
     */
    public static void closeMainScreens() {
        for (ActivityController<RumbleMainActivity> controller : mainScreens) {
            try {
                Field disposables = RumbleMainActivity.class.getDeclaredField("disposables");
                disposables.setAccessible(true);
                ((CompositeDisposable) disposables.get(controller.get())).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            controller.pause().stop().destroy();
        }
        mainScreens.clear();
    }

    /** A tap on an item of the main screen's bottom navigation; returns the page it shows. */
    public static Fragment tab(RumbleMainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(ViewIds.navigation)).setSelectedItemId(item);
        return page(main);
    }

    private static Fragment page(RumbleMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** My Videos as the side menu opens it. */
    public static MediaTabsFragment myVideos() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragment", "my_videos");
        ContainerActivity host = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        return (MediaTabsFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_container_activity);
    }

    /** Selects a tab of My Videos and returns its list once loaded. */
    public static RecyclerView openTab(MediaTabsFragment tabs, int position) {
        ((TabLayout) tabs.requireView().findViewById(R.id.sliding_tabs)).getTabAt(position).select();
        return list(() -> tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.slide_pager + ":" + position));
    }

    /** The video list of the page, once it shows its first items. */
    public static RecyclerView list(Supplier<Fragment> page) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            Fragment shown = page.get();
            list[0] = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.media_recycler_view);
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** The titles a video list holds, shown or not. */
    @SuppressWarnings("unchecked")
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (VideoItem video : ((PagedListAdapter<VideoItem, ?>) list.getAdapter()).getCurrentList()) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    /** The shown row of My Videos with that title. */
    public static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(ViewIds.myVideoTitle)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The tags of that name in the app's database, read off the main thread (the tests' thread), where Room refuses queries. */
    public static List<Tag> tags(String name) {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(() -> TagDatabase.Companion.getDatabase().tagDao().findTagsByName(name)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            worker.shutdown();
        }
    }

    /**
     * Waits until a view of the activity (a snackbar, a field) shows the text, then lets a snackbar
     * run out its time, so that the next one shows at once.
     */
    public static void waitForText(Activity activity, String text) {
        waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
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

    /**
     * Points every request of the app at a server of the test's own, which answers each request
     * with the handler; the test stops it with stop(0).
     */
    public static HttpServer fakeServer(HttpHandler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", handler);
            server.start();
            RuntimeEnvironment.getApplication().getSharedPreferences(ApiClient.SERVER_PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(ApiClient.SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            return server;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A fakeServer that answers every request with this status and JSON body (none when empty), as
     * a server in trouble does.
     */
    public static HttpServer answering(int status, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        return fakeServer(exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }
}
