/*
 * Drives the feed fragment on the main screen and on the channel screen against a backend started
 * in each test. It checks paging, search, votes, subscriptions and the cleanup of old lists and
 * bus observers. editorPicks and channel replace the activity field, and feed, waitForList, header
 * and tapHeader then act on that activity's list. settle advances the main looper so posted layout
 * and network results land before each check. Touches on the sticky header are synthesized at
 * computed coordinates, and reflection counts the event bus's observers.
 */
package com.zalnevio.goodio;

import static com.zalnevio.goodio.TestSupport.signIn;
import static com.zalnevio.goodio.TestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.zalnevio.goodio.events.EventBus;
import com.zalnevio.goodio.events.NoSubscriptions;
import com.zalnevio.goodio.events.StickyHeaderDecoration;
import com.zalnevio.goodio.models.VideoItem;
import com.zalnevio.goodio.ui.main.RumbleMainActivity;
import com.zalnevio.goodio.ui.videodetail.VideoDetailActivity;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feeds of MediaGridFragment on the main screen and the channel screen, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MediaGridFragmentTest {

    private BackendServer server;
    /**
     * Reassigned by editorPicks, channel and the channel-feed test; feed() picks its container by
     * this activity's type.
     */
    private AppCompatActivity activity;

    @After
    public void stop() {
        TestSupport.closeMainScreens();
        server.stop();
    }

    @Test
    public void editorPicksShowsTheSeededItemsAndPagesOn() {
        // twenty more picks, older than the seeded ones, so the feed has a second page
        StringBuilder picks = new StringBuilder("\"videos\": [");
        for (int i = 0; i < 20; i++) {
            // Ids 200 to 219 carry times one second apart, so Pick 19 is the newest added pick and
            // Pick 0 the oldest.
            picks.append(String.format("{\"id\": %d, \"user\": 3, \"channel\": 12, \"status\": \"live\", \"pick\": true, \"title\": \"Pick %d\","
                    + " \"description\": \"\", \"tags\": \"\", \"date\": \"2019-01-01 00:00:%02d\", \"duration\": \"1:00\"},", 200 + i, i, i));
        }
        // Prepending to the seed's videos array keeps the seeded videos and adds the twenty picks
        // before them.
        server = TestSupport.startServer(seed -> seed.replace("\"videos\": [", picks));

        RecyclerView list = editorPicks();
        assertEquals("Five minute pancakes", text(list, 0, ViewIds.mediaTitle));
        assertEquals("1,520 views", text(list, 0, ViewIds.mediaSocialCount));
        assertEquals(Arrays.asList("Five minute pancakes", "Deer at the lake", "Pick 19"), titles(list).subList(0, 3));
        // Only the first page is loaded so far: 15 of the 22 picks.
        assertEquals(15, titles(list).size());

        list.scrollToPosition(1);
        // Settling lets the scroll lay out position 1, so its view holder is bound before the
        // click.
        settle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.mediaThumbnail).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Deer at the lake", ((VideoItem) video.getParcelableExtra("media")).getTitle());

        list.scrollToPosition(14);
        // Scrolling to the last loaded item fetches the next page. 15 plus the remaining 7 gives
        // all 22 picks: the 2 seeded ones and the 20 added.
        TestSupport.waitFor(() -> titles(list).size() == 22);
        // A set of the same size shows that the two pages share no item.
        assertEquals(22, new HashSet<>(titles(list)).size());
        assertEquals("Pick 0", titles(list).get(21));
    }

    @Test
    public void anEmptySubscriptionsFeedPostsNoSubscriptions() {
        server = TestSupport.startServer();
        signIn("maria", "maria-pass1");
        List<NoSubscriptions> posted = new ArrayList<>();
        // The observer is attached before the tab opens, so a post made while the feed loads is
        // not missed; dispose later removes it from the shared bus.
        Disposable subscription = EventBus.INSTANCE.observe(NoSubscriptions.class).subscribe(posted::add);
        TestSupport.tab(TestSupport.mainScreen().get(), R.id.navigation_home);
        TestSupport.waitFor(() -> !posted.isEmpty());
        subscription.dispose();
        assertTrue(posted.get(0).getMessage().startsWith("You are not subscribed to any channels"));
    }

    @Test
    public void searchShowsOnlyMatchingItems() {
        server = TestSupport.startServer();
        channel("lena-outdoors", "lena", 0, 3);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, which reloads the channel's list with the matches.
        search.setQuery("fog", true);
        RecyclerView list = waitForList();
        assertEquals(Arrays.asList("Ridge hike in the fog"), titles(list));
    }

    @Test
    public void voteReachesTheServerAndIsKept() throws IOException {
        server = TestSupport.startServer();
        RecyclerView list = editorPicks();
        // signed out, a vote asks for sign-in; after it the profile image opens the side menu
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.rumbleUp).performClick();
        // Signed out, the vote only starts the sign-in screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        signIn("tom", "tom-pass22");
        activity.findViewById(ViewIds.toolbarProfileImage).performClick();
        assertTrue(activity.findViewById(R.id.menuListView).isShown());
        // After sign-in the first item still shows its 14 votes from before.
        assertEquals("14 Rumbles", text(list, 0, ViewIds.rumblesCount));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.rumbleUp).performClick();
        TestSupport.waitFor(() -> text(list, 0, ViewIds.rumblesCount).equals("15 Rumbles"));
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.rumbleUp).isSelected());
        // The vote is also kept on the device under media id 101, with value 1.
        assertEquals("1", Utils.findVoteByMediaId(activity, 101).get("vote").getAsString());

        // pulled to refresh, the list shows the vote the server kept
        RecyclerView.Adapter before = list.getAdapter();
        ((MediaGridFragment) feed()).onRefresh();
        // onRefresh swaps in a new adapter, so the wait is for a different adapter that already
        // holds items.
        TestSupport.waitFor(() -> list.getAdapter() != before && list.getAdapter().getItemCount() > 0);
        settle();
        assertEquals("15 Rumbles", text(list, 0, ViewIds.rumblesCount));
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.rumbleUp).isSelected());
    }

    @Test
    public void subscribeFromTheHeaderTogglesOnTheServer() throws IOException {
        server = TestSupport.startServer();
        signIn("tom", "tom-pass22");
        assertTrue(subscriptionTitles().contains("Five minute pancakes"));
        RecyclerView list = editorPicks();
        TextView button = (TextView) header(list).findViewById(ViewIds.stickySubscribeButton);
        // tom is subscribed to the channel of the first item, so the header starts at Unsubscribe.
        assertEquals("Unsubscribe", button.getText().toString());

        // The header is drawn by an item decoration, not laid out as a child, so the tap is sent
        // as touch events at its position.
        tapHeader(list, ViewIds.stickySubscribeButton);
        TestSupport.waitFor(() -> button.getText().toString().equals("Subscribe"));
        assertFalse(subscriptionTitles().contains("Five minute pancakes"));

        // within the hour the change kept on the device (by channel) outweighs a server still answering subscribed
        Map<String, RequestBody> form = new HashMap<>();
        form.put("ucId", Utils.toPlainTextBody("11"));
        form.put("state", Utils.toPlainTextBody("1"));
        // The toggle is posted straight to the server, leaving the device's own record of the
        // change untouched.
        ApiClient.createService(ApiService.class).postJson("https://rumble.com/api/User/ToggleUCSubscription", form).execute();
        list = editorPicks();
        assertEquals("Subscribe", ((TextView) header(list).findViewById(ViewIds.stickySubscribeButton)).getText().toString());

        // subscribed again on the device, it is that newest change that outweighs the server
        form.put("state", Utils.toPlainTextBody("0"));
        ApiClient.createService(ApiService.class).postJson("https://rumble.com/api/User/ToggleUCSubscription", form).execute();
        RecyclerView again = editorPicks();
        // Tapping records a newer change on the device, which the server answer posted after it
        // does not override.
        tapHeader(again, ViewIds.stickySubscribeButton);
        TestSupport.waitFor(() -> ((TextView) header(again).findViewById(ViewIds.stickySubscribeButton)).getText().toString().equals("Unsubscribe"));
        ApiClient.createService(ApiService.class).postJson("https://rumble.com/api/User/ToggleUCSubscription", form).execute();
        list = editorPicks();
        assertEquals("Unsubscribe", ((TextView) header(list).findViewById(ViewIds.stickySubscribeButton)).getText().toString());
    }

    @Test
    public void aRefreshShowsTheNewItemsInTheHeadersAndLetsTheOldListGo() throws Exception {
        server = TestSupport.startServer();
        signIn("tom", "tom-pass22");
        // Observer count before any screen exists, compared again at the end after the screens
        // close.
        int idle = busObservers();
        RecyclerView list = editorPicks();
        assertEquals("Unsubscribe", ((TextView) header(list).findViewById(ViewIds.stickySubscribeButton)).getText().toString());
        int shown = busObservers();
        MediaGridFragment fragment = (MediaGridFragment) feed();
        // The first paged list's LiveData is kept so the test can check that refreshing makes it
        // lose its observers.
        LiveData<?> first = ViewModelProviders.of(fragment).get(FeedViewModel.class).getPagedList();

        // unsubscribed elsewhere: the next list has it, and so have the headers drawn for it
        Map<String, RequestBody> form = new HashMap<>();
        form.put("ucId", Utils.toPlainTextBody("11"));
        form.put("state", Utils.toPlainTextBody("0"));
        ApiClient.createService(ApiService.class).postJson("https://rumble.com/api/User/ToggleUCSubscription", form).execute();
        // Three refreshes run in a row, each waiting for its new adapter, so any leak would add up
        // across lists.
        for (int i = 0; i < 3; i++) {
            RecyclerView.Adapter before = list.getAdapter();
            fragment.onRefresh();
            TestSupport.waitFor(() -> list.getAdapter() != before && list.getAdapter().getItemCount() > 0);
            settle();
        }
        assertEquals("Subscribe", ((TextView) header(list).findViewById(ViewIds.stickySubscribeButton)).getText().toString());
        // No observer on the first LiveData means the fragment no longer holds the replaced list.
        assertFalse(first.hasObservers());
        // Refreshing leaves the number of bus observers where the shown screen put it.
        assertEquals(shown, busObservers());

        TestSupport.closeMainScreens();
        assertEquals(idle, busObservers());
    }

    @Test
    public void aVoteOrSubscriptionTheServerRefusesChangesNothing() {
        server = TestSupport.startServer();
        signIn("tom", "tom-pass22");
        RecyclerView list = editorPicks();
        TextView button = (TextView) header(list).findViewById(ViewIds.stickySubscribeButton);
        HttpServer refusing = TestSupport.answering(500, "");
        try {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.rumbleUp).performClick();
            tapHeader(list, ViewIds.stickySubscribeButton);
            // Waiting until OkHttp has no running call means both refused requests have come back
            // before the checks.
            TestSupport.waitFor(() -> ApiClient.getClient().dispatcher().runningCallsCount() == 0);
            settle();
        } finally {
            refusing.stop(0);
        }
        // With both requests refused, the count, the vote mark and the button keep their earlier
        // state.
        assertEquals("14 Rumbles", text(list, 0, ViewIds.rumblesCount));
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.rumbleUp).isSelected());
        assertEquals("Unsubscribe", button.getText().toString());
    }

    @Test
    public void aSubscriptionToggleTheServerRefusesLeavesTheChannelAsItWas() throws IOException {
        server = TestSupport.startServer();
        channel("lena-outdoors", "lena", 0, 3);
        HttpServer refusing = TestSupport.answering(500, "");
        try {
            ChannelFeedActivity channel = (ChannelFeedActivity) activity;
            shadowOf(activity).clickMenuItem(R.id.action_subscribe);
            // The menu click sets subscribed to 1 at once, and the refused request turns it back
            // to 0.
            assertEquals(1, channel.subscribed);
            TestSupport.waitFor(() -> channel.subscribed == 0);
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void channelFeedShowsThatChannelsItems() throws IOException {
        server = TestSupport.startServer();
        signIn("maria", "maria-pass1");
        RecyclerView picks = editorPicks();
        picks.scrollToPosition(1);
        settle();
        // Position 1 is Deer at the lake; tapping the username in its sticky header opens that
        // owner's channel.
        tapHeader(picks, ViewIds.stickyUsername);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelFeedActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records the started intent, so the test builds the channel activity
        // from it.
        activity = Robolectric.buildActivity(ChannelFeedActivity.class, intent).setup().get();
        RecyclerView list = waitForList();
        assertEquals("lena", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The channel lists lena's two videos and no others.
        assertEquals(Arrays.asList("Ridge hike in the fog", "Deer at the lake"), titles(list));

        // the menu item follows the channel's owner
        assertFalse(subscriptionTitles().contains("Deer at the lake"));
        shadowOf(activity).clickMenuItem(R.id.action_subscribe);
        // waitFor takes a condition that cannot throw a checked exception, so the IOException is
        // wrapped.
        TestSupport.waitFor(() -> {
            try {
                return subscriptionTitles().contains("Deer at the lake");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Editor Picks, the page the main screen opens on. */
    private RecyclerView editorPicks() {
        activity = TestSupport.mainScreen().get();
        return waitForList();
    }

    /** The feed the screen shows. */
    private Fragment feed() {
        // The main screen holds the feed in main_container, the channel screen in
        // channel_feed_fragment.
        return activity.getSupportFragmentManager()
                .findFragmentById(activity instanceof RumbleMainActivity ? R.id.main_container : R.id.channel_feed_fragment);
    }

    private void channel(String slug, String name, int subscribed, int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelFeedActivity.class)
                .putExtra("SLUG", slug).putExtra("CHANNEL_NAME", name).putExtra("isSubscribed", subscribed).putExtra("userId", userId);
        activity = Robolectric.buildActivity(ChannelFeedActivity.class, intent).setup().get();
        waitForList();
    }

    private RecyclerView waitForList() {
        // The first settle lets the fragment attach and start loading; the second lets the loaded
        // items lay out.
        settle();
        RecyclerView list = TestSupport.list(this::feed);
        settle();
        return list;
    }

    private static void settle() {
        // Robolectric's paused main looper runs only the tasks that fall due within the advanced
        // 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The header stuck at the top, as the list last drew it. */
    private static View header(RecyclerView list) {
        // The decoration finds headers from its last drawing pass, so the list is first drawn into
        // an offscreen bitmap of its own size.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // Decoration index 1 is the sticky header one, and the point (1, 1) lies in the header
        // stuck at the top.
        return ((StickyHeaderDecoration) list.getItemDecorationAt(1)).findHeaderAt(1, 1).itemView;
    }

    /** A finger down and up on that view of the header stuck at the top of the list. */
    private static void tapHeader(RecyclerView list, int id) {
        View header = header(list);
        View target = header.findViewById(id);
        // Starts at the target's centre and adds each ancestor's offset up to the header, which is
        // taken to sit at the list's top-left. A 40-pixel-wide button at left 100 inside a row at
        // left 16 gives x = 20 + 100 + 16 = 136.
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
        for (View v = target; v != header; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and place make a single tap at one point.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** How many observers the app's event bus has now. */
    private static int busObservers() throws ReflectiveOperationException {
        Field subject = EventBus.class.getDeclaredField("subject");
        subject.setAccessible(true);
        Field subscribers = PublishSubject.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        // Reads the static subject's private subscribers array from RxJava's PublishSubject; its
        // length is the number of current observers.
        return ((Object[]) ((AtomicReference<?>) subscribers.get(subject.get(null))).get()).length;
    }

    private static List<String> subscriptionTitles() throws IOException {
        List<String> titles = new ArrayList<>();
        for (VideoItem item : ApiClient.createService(ApiService.class)
                .getFeed("subscriptions", 1, 15, null, null, null, null).execute().body()) {
            titles.add(item.getTitle());
        }
        return titles;
    }
}
