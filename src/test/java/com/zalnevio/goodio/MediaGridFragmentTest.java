package com.zalnevio.goodio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.zalnevio.goodio.events.EventBus;
import com.zalnevio.goodio.events.NoSubscriptions;
import com.zalnevio.goodio.events.StickyHeaderDecoration;
import com.zalnevio.goodio.mediafeed.MediaFeedAdapter;
import com.zalnevio.goodio.models.VideoItem;
import com.zalnevio.goodio.ui.videodetail.VideoDetailActivity;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feeds of MediaGridFragment, hosted by the channel screen, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MediaGridFragmentTest {

    private ChannelFeedActivity activity;

    @Test
    public void editorPicksShowsTheSeededItemsAndPagesOn() throws IOException {
        // twenty more picks, older than the seeded ones, so the feed has a second page
        StringBuilder picks = new StringBuilder("\"videos\": [");
        for (int i = 0; i < 20; i++) {
            picks.append(String.format("{\"id\": %d, \"user\": 3, \"channel\": 12, \"status\": \"live\", \"pick\": true, \"title\": \"Pick %d\","
                    + " \"description\": \"\", \"tags\": \"\", \"date\": \"2019-01-01 00:00:%02d\", \"duration\": \"1:00\"},", 200 + i, i, i));
        }
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)
                .replace("\"videos\": [", picks).getBytes(StandardCharsets.UTF_8));
        TestSupport.startServer().stop();
        RuntimeEnvironment.getApplication().getSharedPreferences(ApiClient.SERVER_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(ApiClient.SERVER_URL, BackendServer.start(seed.toString()).url()).commit();

        RecyclerView list = host(MediaGridFragment.newInstance("editor-picks", null, null, null, null));
        assertEquals("Five minute pancakes", text(list, 0, ViewIds.mediaTitle));
        assertEquals("1,520 views", text(list, 0, ViewIds.mediaSocialCount));
        assertEquals(Arrays.asList("Five minute pancakes", "Deer at the lake", "Pick 19"), titles(list).subList(0, 3));
        assertEquals(15, titles(list).size());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.mediaThumbnail).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Deer at the lake", ((VideoItem) video.getParcelableExtra("media")).getTitle());

        list.scrollToPosition(14);
        TestSupport.waitFor(() -> titles(list).size() == 22);
        assertEquals(22, new HashSet<>(titles(list)).size());
        assertEquals("Pick 0", titles(list).get(21));
    }

    @Test
    public void anEmptySubscriptionsFeedPostsNoSubscriptions() throws IOException {
        TestSupport.startServer();
        signIn("maria", "maria-pass1");
        List<NoSubscriptions> posted = new ArrayList<>();
        Disposable subscription = EventBus.INSTANCE.observe(NoSubscriptions.class).subscribe(posted::add);
        activity = Robolectric.buildActivity(ChannelFeedActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.channel_feed_fragment, MediaGridFragment.newInstance("subscriptions", null, null, null, null)).commitNow();
        TestSupport.waitFor(() -> !posted.isEmpty());
        subscription.dispose();
        assertTrue(posted.get(0).getMessage().startsWith("You are not subscribed to any channels"));
    }

    @Test
    public void searchShowsOnlyMatchingItems() {
        TestSupport.startServer();
        channel("lena-outdoors", "lena", 0, 3);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("fog", true);
        RecyclerView list = waitForList();
        assertEquals(Arrays.asList("Ridge hike in the fog"), titles(list));
    }

    @Test
    public void voteReachesTheServerAndIsKept() throws IOException {
        TestSupport.startServer();
        signIn("tom", "tom-pass22");
        RecyclerView list = host(MediaGridFragment.newInstance("editor-picks", null, null, null, null));
        assertEquals("14 Rumbles", text(list, 0, ViewIds.rumblesCount));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.rumbleUp).performClick();
        TestSupport.waitFor(() -> text(list, 0, ViewIds.rumblesCount).equals("15 Rumbles"));
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.rumbleUp).isSelected());
        assertEquals("1", Utils.findVoteByMediaId(activity, 101).get("vote").getAsString());

        // pulled to refresh, the list shows the vote the server kept
        RecyclerView.Adapter before = list.getAdapter();
        ((MediaGridFragment) activity.getSupportFragmentManager().findFragmentById(R.id.channel_feed_fragment)).onRefresh();
        TestSupport.waitFor(() -> list.getAdapter() != before && list.getAdapter().getItemCount() > 0);
        settle();
        assertEquals("15 Rumbles", text(list, 0, ViewIds.rumblesCount));
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.rumbleUp).isSelected());
    }

    @Test
    public void subscribeFromTheHeaderTogglesOnTheServer() throws IOException {
        TestSupport.startServer();
        signIn("tom", "tom-pass22");
        assertTrue(subscriptionTitles().contains("Five minute pancakes"));
        RecyclerView list = host(MediaGridFragment.newInstance("editor-picks", null, null, null, null));
        TextView button = (TextView) header(list).findViewById(ViewIds.stickySubscribeButton);
        assertEquals("Unsubscribe", button.getText().toString());

        tapHeader(list, ViewIds.stickySubscribeButton);
        TestSupport.waitFor(() -> button.getText().toString().equals("Subscribe"));
        assertFalse(subscriptionTitles().contains("Five minute pancakes"));

        // within the hour the change kept on the device (by channel) outweighs a server still answering subscribed
        Map<String, RequestBody> form = new HashMap<>();
        form.put("ucId", Utils.toPlainTextBody("11"));
        form.put("state", Utils.toPlainTextBody("1"));
        ApiClient.createService(ApiService.class).postJson("https://rumble.com/api/User/ToggleUCSubscription", form).execute();
        list = host(MediaGridFragment.newInstance("editor-picks", null, null, null, null));
        assertEquals("Subscribe", ((TextView) header(list).findViewById(ViewIds.stickySubscribeButton)).getText().toString());
    }

    @Test
    public void channelFeedShowsThatChannelsItems() throws IOException {
        TestSupport.startServer();
        signIn("maria", "maria-pass1");
        RecyclerView picks = host(MediaGridFragment.newInstance("editor-picks", null, null, null, null));
        picks.scrollToPosition(1);
        settle();
        tapHeader(picks, ViewIds.stickyUsername);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelFeedActivity.class.getName(), intent.getComponent().getClassName());

        activity = Robolectric.buildActivity(ChannelFeedActivity.class, intent).setup().get();
        RecyclerView list = waitForList();
        assertEquals("lena", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList("Ridge hike in the fog", "Deer at the lake"), titles(list));

        // the menu item follows the channel's owner
        assertFalse(subscriptionTitles().contains("Deer at the lake"));
        shadowOf(activity).clickMenuItem(R.id.action_subscribe);
        TestSupport.waitFor(() -> {
            try {
                return subscriptionTitles().contains("Deer at the lake");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Hosts the fragment in the channel screen, in place of that screen's own feed. */
    private RecyclerView host(MediaGridFragment fragment) {
        activity = Robolectric.buildActivity(ChannelFeedActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.channel_feed_fragment, fragment).commitNow();
        return waitForList();
    }

    private void channel(String slug, String name, int subscribed, int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelFeedActivity.class)
                .putExtra("SLUG", slug).putExtra("CHANNEL_NAME", name).putExtra("isSubscribed", subscribed).putExtra("userId", userId);
        activity = Robolectric.buildActivity(ChannelFeedActivity.class, intent).setup().get();
        waitForList();
    }

    private RecyclerView waitForList() {
        settle();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.channel_feed_fragment)
                .getView().findViewById(R.id.media_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        settle();
        return list;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (VideoItem item : ((MediaFeedAdapter) list.getAdapter()).getCurrentList()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The header stuck at the top, as the list last drew it. */
    private static View header(RecyclerView list) {
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((StickyHeaderDecoration) list.getItemDecorationAt(1)).findHeaderAt(1, 1).itemView;
    }

    /** A finger down and up on that view of the header stuck at the top of the list. */
    private static void tapHeader(RecyclerView list, int id) {
        View header = header(list);
        View target = header.findViewById(id);
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
        for (View v = target; v != header; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Signs in through the backend's challenge, as the sign-in screen does, and stores the user. */
    private static void signIn(String name, String password) throws IOException {
        ApiService api = ApiClient.createService(ApiService.class);
        Map<String, RequestBody> form = new HashMap<>();
        form.put("u", Utils.toPlainTextBody(name));
        form.put("p", Utils.toPlainTextBody(Utils.buildAuthToken(api.login(name).execute().body(), password)));
        api.postForm("https://rumble.com/login.php", form).execute();
        RuntimeEnvironment.getApplication().getSharedPreferences("rumble", Context.MODE_PRIVATE)
                .edit().putString("user", "{\"isLoggedIn\": true}").commit();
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
