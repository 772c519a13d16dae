/*
 * Drives the navigation screen under Robolectric against a local backend that is started before
 * each test and stopped after it. The tests check the starting feed, the recommended-channel
 * submenu filled from the server, drawer taps, the My Videos tabs and search. open builds the
 * activity and blocks until five channels are in the submenu, so tests that use it see server
 * data. recommended, title and page read the submenu, the toolbar title and the fragment in the
 * content frame. tap fires a menu action and idles the main looper so the page switch has run
 * before anything is asserted. The controller field is shared with stop, which tears down
 * whichever activity a test built.
 */
package com.zalnevio.goodio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zalnevio.goodio.ui.myvideos.MyVideosPagerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** The drawer screen as the launcher starts it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    /** The six featured entries of the seed: name and slug. */
    private static final Map<String, String> FEATURED = Map.of("Maria's Kitchen", "marias-kitchen",
            "Lena Outdoors", "lena-outdoors", "Animals", "animals", "Cooking", "cooking", "maria", "maria", "lena", "lena");

    private BackendServer server;
    /**
     * Set by open or directly by the search test; stop tears an activity down only when this is
     * non-null.
     */
    private ActivityController<NavigationActivity> controller;

    @Before
    public void start() {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private NavigationActivity open() {
        // setup takes the activity through create, start and resume, so the drawer and its menu
        // exist when this returns.
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = controller.get();
        // The channel list comes back from the server later, so this polls until the submenu holds
        // exactly five items.
        TestSupport.waitFor(() -> recommended(activity).size() == 5);
        return activity;
    }

    private static Menu recommended(NavigationActivity activity) {
        // The channels sit in the submenu of the nav_recommended item, not in the drawer's
        // top-level menu.
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_recommended).getSubMenu();
    }

    private static String title(NavigationActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static Fragment page(NavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A tap on a drawer item, as NavigationView hands it to the screen's listener. */
    private static void tap(Menu menu, int id) {
        // performIdentifierAction routes the id through the menu's callback, the same listener a
        // real tap reaches.
        menu.performIdentifierAction(id, 0);
        // The page switch is posted to the main looper, so idling it makes the new title and
        // fragment readable at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnEditorPicksWithFiveRecommendedChannelsFromTheServer() {
        NavigationActivity activity = open();

        assertEquals("Editor Picks", title(activity));
        // The default page is a feed fragment whose FEED argument is trending.
        assertEquals("trending", page(activity).getArguments().getString("FEED"));
        Menu channels = recommended(activity);
        for (int i = 0; i < 5; i++) {
            // Item ids run 1 to 5 in submenu order, so a channel's id is its position plus one.
            assertEquals(i + 1, channels.getItem(i).getItemId());
            // Only membership is checked, so any five of the six seeded names pass, in any order.
            assertTrue(FEATURED.containsKey(channels.getItem(i).getTitle().toString()));
        }
        // kept in the cache for a week
        assertTrue(new File(activity.getCacheDir(), "recommended_channels.txt").exists());
    }

    @Test
    public void aDrawerItemOpensItsPageAndSignInWhereNeeded() {
        NavigationActivity activity = open();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();

        // Index 2 takes the third channel, whose id is 3 by the numbering checked in the first
        // test.
        MenuItem channel = recommended(activity).getItem(2);
        tap(menu, channel.getItemId());
        assertEquals(channel.getTitle().toString(), title(activity));
        // The channel page receives the seed slug that matches the tapped title, for example
        // lena-outdoors for Lena Outdoors.
        assertEquals(FEATURED.get(channel.getTitle().toString()), page(activity).getArguments().getString("SLUG"));

        // signed out, the profile asks for sign-in
        tap(menu, R.id.nav_profile_fragment);
        // Signed out, the tap starts LoginActivity for a result instead of switching the page;
        // request code 4 is the one the screen uses.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(4, login.requestCode);

        // Signing in after the activity is open is enough, because the next tap opens
        // ProfileFragment instead of the login screen.
        TestSupport.signIn("maria", "maria-pass1");
        tap(menu, R.id.nav_profile_fragment);
        assertTrue(page(activity) instanceof ProfileFragment);
        assertEquals("Account Options", title(activity));
    }

    @Test
    public void myVideosShowsItsFourTabsOfTheUploadersVideos() {
        // Signed in before the activity is built, so the My Videos entry opens the uploader's
        // videos directly.
        TestSupport.signIn("maria", "maria-pass1");
        NavigationActivity activity = open();
        tap(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu(), R.id.nav_user_media_fragment);

        MyVideosPagerFragment videos = (MyVideosPagerFragment) page(activity);
        assertEquals("My Videos", title(activity));
        TabLayout tabs = videos.requireView().findViewById(R.id.sliding_tabs);
        String[] names = {"ALL", "PENDING", "RUMBLING", "LIVE"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], tabs.getTabAt(i).getText().toString());

        tabs.getTabAt(1).select();
        // The pager's pages carry the tag android:switcher:, then the pager id, a colon and the
        // position, so position 1 is the PENDING page.
        RecyclerView pending = TestSupport.list(() -> videos.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.slide_pager + ":1"));
        // The seed has one pending video for this user.
        assertEquals(java.util.List.of("Market day"), TestSupport.titles(pending));
    }

    /** The suggestions the search box gets for what is typed, as the SearchView asks the provider. */
    private static List<String> suggestions(String typed) {
        // The query URI follows the search framework's form: the provider authority followed by
        // search_suggest_query.
        Uri uri = Uri.parse("content://" + RumbleSuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> found = new ArrayList<>();
        // The typed text is the single selection argument, and projection and sort order are null;
        // getColumnIndexOrThrow fails the test if the provider returns no query column.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[]{typed}, null)) {
            while (cursor.moveToNext()) found.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
        }
        return found;
    }

    @Test
    public void aSearchShowsTheMatchingVideosAndIsOfferedAsASuggestion() {
        // An ACTION_SEARCH intent carrying a QUERY extra is what the system delivers for a
        // submitted search, so the activity starts on results instead of Editor Picks.
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra(SearchManager.QUERY, "deer");
        // Built here rather than through open, since open waits for the channel list, which this
        // test does not check.
        controller = Robolectric.buildActivity(NavigationActivity.class, search).setup();
        NavigationActivity activity = controller.get();

        assertEquals(List.of("Deer at the lake"), TestSupport.titles(TestSupport.list(() -> page(activity))));
        assertEquals("deer", title(activity));
        // The search must also be logged as an Answers SearchEvent whose query attribute is the
        // typed text.
        assertTrue(Answers.getInstance().getEvents().stream().anyMatch(e -> e instanceof SearchEvent && "deer".equals(e.getPredefinedAttributes().get("query"))));
        // Polled, because the saved query need not be readable at once; the prefix de must return
        // exactly one suggestion, deer.
        TestSupport.waitFor(() -> suggestions("de").equals(List.of("deer")));
    }
}
