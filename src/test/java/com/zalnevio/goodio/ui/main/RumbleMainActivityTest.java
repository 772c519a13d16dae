/*
 * Drives the main screen against a local backend server that is started before each test. Teardown
 * clears the Facebook token, closes the main screens and stops the server. launch keeps the
 * activity controller in main so that a test can later deliver a new intent to the running screen,
 * and page reads the titles out of the feed's paged list. The tests cover the signed-out feed and
 * sign-in prompt, search, silent sign-in with the side menu and log out, failed sign-ins, opened
 * notifications, and tags being pushed when the app goes to the background.
 */
package com.zalnevio.goodio.ui.main;

import static com.zalnevio.goodio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.zalnevio.goodio.ApiClient;
import com.zalnevio.goodio.ApiService;
import com.zalnevio.goodio.LogOutBottomSheet;
import com.zalnevio.goodio.LoginActivity;
import com.zalnevio.goodio.R;
import com.zalnevio.goodio.TagInjector;
import com.zalnevio.goodio.TestSupport;
import com.zalnevio.goodio.User;
import com.zalnevio.goodio.Utils;
import com.zalnevio.goodio.ViewIds;
import com.zalnevio.goodio.follow.SubscribePagerFragment;
import com.zalnevio.goodio.models.VideoItem;
import com.zalnevio.goodio.tag.Tag;
import com.zalnevio.goodio.tag.TagViewModel;
import com.zalnevio.goodio.ui.videodetail.VideoDetailActivity;
import com.zalnevio.goodio.ui.webview.WebViewActivity;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The main screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class RumbleMainActivityTest {

    private BackendServer server;
    /**
     * Set by launch; it keeps only the most recent launch, which the notification test uses to
     * call newIntent.
     */
    private ActivityController<RumbleMainActivity> main;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The current access token is static SDK state that outlives a test, so it is reset here
        // to keep one test's Facebook sign-in out of the next.
        AccessToken.setCurrentAccessToken(null);
        TestSupport.closeMainScreens();
        server.stop();
    }

    private RumbleMainActivity launch(Intent intent) {
        main = TestSupport.mainScreen(intent);
        return main.get();
    }

    private RumbleMainActivity launch() {
        return launch(TestSupport.launcherIntent());
    }

    /** The titles of the feed the screen shows. */
    private static String page(RumbleMainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.media_recycler_view);
        // Returns an empty string while the recycler isn't laid out or its adapter has no list
        // yet, so waitFor can call it before the feed arrives; the cast assumes a PagedListAdapter
        // of VideoItem.
        PagedList<?> items = list == null ? null : ((PagedListAdapter<?, ?>) list.getAdapter()).getCurrentList();
        StringBuilder titles = new StringBuilder();
        // Each title is followed by a newline, so contains checks also match part of a title.
        if (items != null) for (Object item : items) titles.append(((VideoItem) item).getTitle()).append('\n');
        return titles.toString();
    }

    @Test
    public void opensOnEditorPicksSignedOut() {
        RumbleMainActivity activity = launch();

        waitFor(() -> page(activity).contains("Deer at the lake") && page(activity).contains("Five minute pancakes"));
        // Editor picks is the default tab when signed out and doesn't include the fog video, which
        // only turns up through search below.
        assertFalse(page(activity).contains("Ridge hike in the fog"));
        assertEquals(R.id.navigation_trending, ((BottomNavigationView) activity.findViewById(ViewIds.navigation)).getSelectedItemId());
    }

    @Test
    public void homeSignedOutOpensSignIn() {
        RumbleMainActivity activity = launch();
        ((BottomNavigationView) activity.findViewById(ViewIds.navigation)).setSelectedItemId(R.id.navigation_home);

        // Selecting home while signed out starts the login screen for a result with request code 4
        // instead of switching tab.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(4, next.requestCode);
    }

    @Test
    public void searchShowsTheResultsInTheTab() {
        RumbleMainActivity activity = launch();
        waitFor(() -> page(activity).contains("Deer at the lake"));

        ((SearchView) activity.findViewById(ViewIds.toolbarSearchView)).setQuery("fog", true);

        // Submitting the query replaces the tab's feed: the search result appears and the earlier
        // pick is gone.
        waitFor(() -> page(activity).contains("Ridge hike in the fog"));
        assertFalse(page(activity).contains("Deer at the lake"));
    }

    @Test
    public void storedCredentialsSignInSilentlyAndTheSideMenuOpensEachPage() throws Exception {
        // maria, who signs in after tom, has no picture
        server.stop();
        // The server is restarted with a seed that has maria's picture field cut out, so her side
        // menu later falls back to an initial letter.
        server = TestSupport.startServer(seed -> seed.replace("\"pic\": \"https://videos.example/i/u/maria.png\", ", ""));
        // The credentials are stored before launch, so the screen signs in on start with no UI
        // involved.
        TestSupport.signIn("tom", "tom-pass22");
        RumbleMainActivity activity = launch();
        // The menu header views appear only after the silent sign-in completes, so the test polls
        // for them.
        waitFor(() -> activity.findViewById(ViewIds.menuUsername) != null);
        assertEquals("Tom Becker", ((TextView) activity.findViewById(ViewIds.menuUsername)).getText().toString());
        assertTrue(((TextView) activity.findViewById(ViewIds.menuRumbles)).getText().toString().endsWith(" Rumbles"));

        ListView items = activity.findViewById(R.id.menuListView);
        // List positions 0 to 2 map in order to these fragment extras; position 3, used below, is
        // log out.
        String[] pages = {"my_videos", "profile", "privacy"};
        for (int i = 0; i < pages.length; i++) {
            items.getAdapter().getView(i, null, items).performClick();
            // The click may start the container asynchronously, so the test peeks without
            // consuming until an intent is there, then takes it.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(pages[i], next.getStringExtra("fragment"));
        }

        items.getAdapter().getView(3, null, items).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Log Out Dialog Fragment") != null);
        LogOutBottomSheet sheet = (LogOutBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("Log Out Dialog Fragment");
        // Calls the activity's callback directly with the sheet and choice 0, which the assertions
        // below show is the log-out choice.
        activity.onLogOutChosen((BottomSheetDialogFragment) sheet, 0);

        assertFalse(User.getInstance().isLoggedIn());
        // After log out, the stored password is an empty string rather than removed, and the
        // cookie in the app's preference file is empty too.
        assertEquals("", activity.getSharedPreferences("rumble", Context.MODE_PRIVATE).getString("password", null));
        assertEquals("", activity.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE).getString("cookie", ""));
        // the server no longer takes requests as tom
        assertFalse(TestSupport.serverProfile().has("userid"));

        // another user signs in on this screen; the side menu names her and shows her initial
        activity.findViewById(ViewIds.toolbarProfileImage).performClick();
        // Tapping the profile image while signed out starts login for a result; the test signs
        // maria in itself and hands back RESULT_OK as the login screen would.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        TestSupport.signIn("maria", "maria-pass1");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Maria Lopez", ((TextView) activity.findViewById(ViewIds.menuUsername)).getText().toString());
        assertEquals("M", ((TextView) activity.findViewById(ViewIds.menuHeadImgText)).getText().toString());
    }

    @Test
    public void aFailedSilentSignInStillOpensEditorPicksWithItsTabs() {
        // Tom's credentials are stored and his password is then overwritten, so the silent sign-in
        // on launch fails.
        TestSupport.signIn("tom", "tom-pass22");
        // the stored password no longer signs in
        RuntimeEnvironment.getApplication().getSharedPreferences("rumble", Context.MODE_PRIVATE)
                .edit().putString("password", "2anot-his-anymoren1").commit();
        RumbleMainActivity activity = launch();
        waitFor(() -> page(activity).contains("Deer at the lake"));
        // Even after a failed sign-in the progress bar is hidden, the feed loads and the subscribe
        // tab is in place.
        assertEquals(View.GONE, activity.findViewById(ViewIds.mainProgressBar).getVisibility());
        assertTrue(TestSupport.tab(activity, R.id.navigation_subscribe) instanceof SubscribePagerFragment);
        // The first screen is closed before a second one is launched in the same test.
        TestSupport.closeMainScreens();

        // a stored Facebook sign-in whose Graph request fails
        RuntimeEnvironment.getApplication().getSharedPreferences("rumble", Context.MODE_PRIVATE)
                .edit().putString("username", "").commit();
        // With the username emptied and a token set, the screen takes its Facebook path, whose
        // Graph request fails as the comment above says.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", null));
        RumbleMainActivity again = launch();
        waitFor(() -> page(again).contains("Deer at the lake"));
        assertTrue(TestSupport.tab(again, R.id.navigation_subscribe) instanceof SubscribePagerFragment);
    }

    /**
     * Builds the smallest open result the handler reads; only the payload's additional data is
     * filled in.
     */
    private static OSNotificationOpenResult notification(JSONObject data) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        return result;
    }

    @Test
    public void anOpenedNotificationEndsOnItsVideoOrPage() throws Exception {
        // The handler starts the main screen from the application context, carrying the
        // notification data, rather than starting the video screen directly.
        OneSignal.handleNotificationOpen(notification(new JSONObject().put("url-args", "https://videos.example/v2x-deer-at-the-lake.html")));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RumbleMainActivity.class.getName(), opened.getComponent().getClassName());

        // Launching with that intent makes the screen resolve the URL to its video and start the
        // detail screen with it as the "media" extra.
        RumbleMainActivity activity = launch(opened);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Deer at the lake", ((VideoItem) video.getParcelableExtra("media")).getTitle());

        // a web page goes to the running screen, which opens it in the web view
        OneSignal.handleNotificationOpen(notification(new JSONObject().put("presenter", "webview").put("url-args", "https://videos.example/s/terms.html")));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(page);
        // newIntent delivers the second notification's intent to the screen that is already
        // running; with presenter "webview", it opens WebViewActivity on the URL.
        main.newIntent(page);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://videos.example/s/terms.html", web.getStringExtra("url"));
    }

    private static int countOf(String tag) {
        // Sums the counts over all rows with that name, so the check holds however many rows the
        // store keeps for one tag.
        return TestSupport.tags(tag).stream().mapToInt(Tag::getCount).sum();
    }

    @Test
    public void tagsOfTheVideosWatchedGoToPushWhenTheAppGoesToTheBackground() throws Exception {
        // the tag store outlives a test, as the database does a screen
        TagInjector.INSTANCE.getTagViewModelFactory().create(TagViewModel.class).clearTags();
        // clearTags works asynchronously, so the test waits for zero counts before any screen adds
        // to them.
        waitFor(() -> countOf("breakfast") == 0 && countOf("lake") == 0 && countOf("cooking") == 0);
        List<ActivityController<?>> screens = new ArrayList<>();
        // Every screen is collected so that all of them can be paused and stopped together,
        // putting the whole app into the background.
        screens.add(Robolectric.buildActivity(RumbleMainActivity.class, TestSupport.launcherIntent()).setup());
        // Fetches the same editor picks the screen shows and opens a detail screen for each one,
        // and each detail screen records its video's tags.
        List<VideoItem> picks = ApiClient.createService(ApiService.class)
                .getFeed("editor-picks", 1, 15, null, null, null, null).execute().body();
        for (VideoItem video : picks) {
            screens.add(Robolectric.buildActivity(VideoDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("media", video)).setup());
        }
        // Counts from two different videos show that the detail screens have recorded their tags.
        waitFor(() -> countOf("breakfast") == 1 && countOf("lake") == 1);

        // Pausing and stopping every screen sends the app to the background, which pushes the
        // counted tags.
        for (ActivityController<?> screen : screens) screen.pause().stop();

        // cooking, breakfast, animals, outdoors and lake, once each
        waitFor(() -> OneSignal.getTags().has("lake") && countOf("lake") == 0);
        JSONObject tags = OneSignal.getTags();
        for (String tag : new String[]{"cooking", "breakfast", "animals", "outdoors", "lake"}) {
            // Each tag seen once is pushed as the string "20", not as its count of 1.
            assertEquals("20", tags.getString(tag));
        }
        assertEquals(0, countOf("cooking"));

        // that was the observer's one delivery: a tag counted now waits for the next time
        TagInjector.INSTANCE.getTagViewModelFactory().create(TagViewModel.class).addTag("zebra", 1);
        waitFor(() -> countOf("zebra") == 1);
        // Runs the main looper for roughly half a second (25 rounds of 20 ms) so that any further
        // delivery would have a chance to happen; zebra's count staying at 1 shows it wasn't
        // pushed.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, countOf("zebra"));
        // These screens were built here rather than by launch, so this test destroys them itself.
        for (ActivityController<?> screen : screens) screen.destroy();
    }
}
