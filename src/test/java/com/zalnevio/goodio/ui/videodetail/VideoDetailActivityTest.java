/*
 * Robolectric tests that open VideoDetailActivity against a BackendServer started before and
 * stopped after each test, then check what the screen lists, commenting, voting, subscribing,
 * description links, the web view hand-off, cast options and tag counts. Each test builds its
 * video from the latest feed's own JSON (videoJson, video) and opens the screen through open,
 * which waits for the comments. Rows are read by binding fresh view holders from the screen's
 * adapter and flattening them with text into TextView texts, each ended by '|', so assertions are
 * substring checks. The api field reads the server directly, which lets a test compare what was
 * stored with what is shown.
 */
package com.zalnevio.goodio.ui.videodetail;

import static com.zalnevio.goodio.TestSupport.signIn;
import static com.zalnevio.goodio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalnevio.goodio.ApiClient;
import com.zalnevio.goodio.ApiService;
import com.zalnevio.goodio.LoginActivity;
import com.zalnevio.goodio.TestSupport;
import com.zalnevio.goodio.Utils;
import com.zalnevio.goodio.ViewIds;
import com.zalnevio.goodio.events.EventBus;
import com.zalnevio.goodio.events.SendMedia;
import com.zalnevio.goodio.models.VideoItem;
import com.zalnevio.goodio.ui.webview.WebViewActivity;

import backend.BackendServer;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private BackendServer server;
    /**
     * Used only to read the server's state (feed JSON, comments), apart from whatever the screen
     * itself requests.
     */
    private final ApiService api = ApiClient.createService(ApiService.class);

    @Before
    public void setUp() {
        // postsACommentThatReachesTheServerAndIsListed stops this server and puts a differently
        // seeded one in the field.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Stops whichever server the field holds at the end, including one a test started in place
        // of the first.
        server.stop();
    }

    /** A video as the feed reads it, with its JSON changed by the caller. */
    private JsonObject videoJson(int id) throws Exception {
        // Reads one page of up to 50 latest videos and returns the first whose mediaId matches, so
        // a video outside that page counts as missing.
        for (JsonObject v : api.fetchJsonList("https://rumble.com/rest2.php?feed=latest&limit=50").execute().body())
            if (v.get("mediaId").getAsInt() == id) return v;
        throw new AssertionError("no video " + id);
    }

    private VideoItem video(int id) throws Exception {
        // Each call refetches, so a VideoItem read after an action reflects the server's current
        // state, as the score and subscription checks rely on.
        return new Gson().fromJson(videoJson(id), VideoItem.class);
    }

    /** The screen as the feed opens it, once its comments are listed (the closing divider ends the list). */
    private static VideoDetailActivity open(VideoItem media) {
        // "media" is the extra the screen is started with, and the same key is read back from the
        // intents it starts when it reopens itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("media", media);
        // setup() runs the activity through create, start and resume, so its loads are already
        // under way when this returns.
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.mediaRecyclerView);
        // The list ends with a Divider row only once the comments are in, so every test starts
        // from the full list.
        waitFor(() -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == VideoDetailType.Divider.getValue());
        return activity;
    }

    /** The row at index, bound by the screen's adapter. */
    private static View row(VideoDetailActivity activity, int index) {
        RecyclerView list = activity.findViewById(ViewIds.mediaRecyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A new holder is created and bound on each call instead of reading laid-out children, so
        // any index can be read without scrolling or layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(index));
        adapter.bindViewHolder(holder, index);
        return holder.itemView;
    }

    /** The first row of the type whose text holds the words. */
    private static View row(VideoDetailActivity activity, VideoDetailType type, String words) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(ViewIds.mediaRecyclerView)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItemViewType(i) == type.getValue() && text(row(activity, i)).contains(words)) return row(activity, i);
        throw new AssertionError("no row " + type + " " + words);
    }

    private static String text(VideoDetailActivity activity) {
        StringBuilder out = new StringBuilder();
        RecyclerView list = activity.findViewById(ViewIds.mediaRecyclerView);
        // Rows are flattened in adapter order; while there is no adapter the loop ends at once and
        // the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) out.append(text(row(activity, i)));
        return out.toString();
    }

    private static String text(View view) {
        // Buttons and EditTexts are TextViews too, so their labels end the descent as separate
        // fields; an empty TextView gives just "|", which is why "Comments||" appears in the
        // expected text.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        // Other views recurse through their children in order, e.g. a group holding TextViews "A"
        // and "B" gives "A|B|"; a view that is neither, such as an ImageView, adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private static String label(Activity activity, int id) {
        // Also reads buttons, since they are TextViews; a view of another type under the id would
        // throw ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<JsonObject> comments() throws Exception {
        // The stored comments of video 101 only, read straight from the server to see what a post
        // or a refused post left there.
        return api.fetchJsonList("https://rumble.com/rest2.php?comment=1&fid=101").execute().body();
    }

    @Test
    public void showsTheVideoItsDescriptionStatsRelatedVideosAndComments() throws Exception {
        VideoDetailActivity activity = open(video(101));

        String text = text(activity);
        assertTrue(text, text.startsWith("Five minute pancakes|"));
        assertTrue(text, text.contains("By maria|March 05, 2020|1,520 views|Subscribe|"));
        assertTrue(text, text.contains("A quick breakfast.\nNo mixer needed."));
        // The stats row flattens to its label and then each figure as its own field, directly
        // followed by the related videos heading.
        assertTrue(text, text.contains("Video stats|4|2|14|600|900|$12.34|Related videos|"));
        assertTrue(text, text.contains("Deer at the lake|") && text.contains("Cat meets cucumber|"));
        assertTrue(text, text.contains("Comments||tom|March 06, 2020|Tried it this morning, works!|3 Rumbles|"));
        assertTrue(text, text.contains("Adding blueberries next time.|1 Rumble|"));
        assertFalse(text, text.contains("Removed by the author."));
        // Row 1 is the player; its WebView must have loaded the embed page with the minimal and
        // no-ads options.
        WebView player = row(activity, 1).findViewById(ViewIds.videoWebView);
        assertEquals("https://rumble.com/embed/u6.v2t/?opts=minimal,noads", shadowOf(player).getLastLoadedUrl());
        assertEquals("14 Clamors", label(activity, ViewIds.rumblesToolbarCount));
    }

    @Test
    public void postsACommentThatReachesTheServerAndIsListed() throws Exception {
        // tom without a picture
        server.stop();
        // The seed text is edited before the server starts, removing one user's pic entry so the
        // comment is posted by a user with no picture.
        server = TestSupport.startServer(seed -> seed.replace("\"pic\": \"https://videos.example/i/u/tom.png\", ", ""));
        signIn("tom", "tom-pass22");
        VideoDetailActivity activity = open(video(101));

        ((EditText) activity.findViewById(ViewIds.commentEditText)).setText("Fluffy every time");
        // The click is expected to send the text as a comment through the signed-in session.
        activity.findViewById(ViewIds.sendCommentButton).performClick();

        waitFor(() -> text(activity).contains("Fluffy every time|"));
        assertTrue(comments().stream().anyMatch(c -> c.get("c_comment").getAsString().equals("Fluffy every time")));
        // The new row must show the commenter's full name rather than the login used to sign in.
        assertTrue(text(row(activity, VideoDetailType.Comment, "Fluffy")).contains("Tom Becker|"));
    }

    @Test
    public void anEmptyStatsAnswerStillListsTheStatsOnce() throws Exception {
        VideoDetailActivity activity = open(video(101));
        // The callback gets a new presenter on the same activity, so the reply below is delivered
        // directly instead of coming from the server.
        VideoDetailPresenter.LoadMediaStatsCallback stats = new VideoDetailPresenter.LoadMediaStatsCallback();
        stats.setPresenter(new VideoDetailPresenter(activity));

        // An empty JSON array as a successful stats reply; the call from fetchRest serves only as
        // the callback's first argument.
        stats.onResponse(api.fetchRest("https://rumble.com/rest2.php?stats=1"), Response.success(new JsonArray()));

        // the related videos come again, the stats entry not
        waitFor(() -> text(activity).split("Related videos\\|", -1).length == 3);
        // Splitting with limit -1 gives one more piece than there are matches: 2 pieces means one
        // stats heading, while the 3 awaited above mean two related headings.
        assertEquals(2, text(activity).split("Video stats\\|", -1).length);
    }

    @Test
    public void aLongDescriptionKeepsItsLineBreaks() throws Exception {
        JsonObject json = videoJson(101);
        // the last batch reaches the word limit, so the ad after it is dropped
        json.addProperty("mediaDescription", "First line\n" + "word ".repeat(199) + "end");
        VideoDetailActivity activity = open(new Gson().fromJson(json, VideoItem.class));

        TextView description = row(activity, VideoDetailType.Description, "First line").findViewById(ViewIds.descTextView);
        assertTrue(description.getText().toString().startsWith("First line\nword word"));
    }

    @Test
    public void aVideoSentOnTheBusReopensTheScreenForIt() throws Exception {
        VideoDetailActivity activity = open(video(101));

        // The assertions follow with no wait, so the screen's bus handler must have finished it
        // and started the next one by the time post returns.
        EventBus.INSTANCE.post(new SendMedia(video(105)));

        assertTrue(activity.isFinishing());
        assertEquals(105, shadowOf(activity).getNextStartedActivity().<VideoItem>getParcelableExtra("media").getMediaId());
    }

    @Test
    public void signedOutTheActionsAskToSignIn() throws Exception {
        VideoDetailActivity activity = open(video(101));

        ((EditText) activity.findViewById(ViewIds.commentEditText)).setText("Hello");
        activity.findViewById(ViewIds.sendCommentButton).performClick();
        activity.findViewById(ViewIds.rumbleToolbarUp).performClick();
        activity.findViewById(ViewIds.subscribeVideoToolbarButton).performClick();
        row(activity, VideoDetailType.Comment, "blueberries").findViewById(ViewIds.rumbleUp).performClick();

        // Each of the four actions must start LoginActivity for a result; they are taken from
        // Robolectric's queue in the order the clicks happened.
        for (int i = 0; i < 4; i++)
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // None of the actions reached the server: the comment count and the toolbar score keep the
        // values shown when the screen opened.
        assertEquals(3, comments().size());
        assertEquals("14 Clamors", label(activity, ViewIds.rumblesToolbarCount));
    }

    @Test
    public void votesOnTheVideoOnceAndKeepsTheVote() throws Exception {
        signIn("tom", "tom-pass22");
        VideoDetailActivity activity = open(video(101));

        activity.findViewById(ViewIds.rumbleToolbarUp).performClick();
        waitFor(() -> label(activity, ViewIds.rumblesToolbarCount).equals("15 Clamors"));
        assertTrue(activity.findViewById(ViewIds.rumbleToolbarUp).isSelected());

        activity.findViewById(ViewIds.rumbleToolbarDown).performClick();
        // The second vote is refused with this toast, and neither the shown count nor the server's
        // score changes.
        waitFor(() -> "You have already voted on this content.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("15 Clamors", label(activity, ViewIds.rumblesToolbarCount));
        // The score is reread from the server to confirm the down vote was not counted there
        // either.
        assertEquals(15, (int) video(101).getVoteInfo().getScore());

        // the vote kept on the device selects the arrow again
        VideoDetailActivity again = open(video(101));
        // The new screen only reads the vote kept on the device; it does not vote again.
        assertTrue(again.findViewById(ViewIds.rumbleToolbarUp).isSelected());
        assertFalse(again.findViewById(ViewIds.rumbleToolbarDown).isSelected());
    }

    @Test
    public void votesOnACommentAndShowsTheVoteOnReturn() throws Exception {
        signIn("tom", "tom-pass22");
        VideoDetailActivity activity = open(video(101));
        View comment = row(activity, VideoDetailType.Comment, "blueberries");

        comment.findViewById(ViewIds.rumbleUp).performClick();
        // The label overload for rows takes the row's count text, and the awaited change shows in
        // the same bound view that was clicked.
        waitFor(() -> label(comment, "2 Rumbles"));
        comment.findViewById(ViewIds.rumbleUp).performClick();
        // A second up vote on the comment is refused just like a repeated vote on the video.
        waitFor(() -> "You have already voted on this content.".equals(ShadowToast.getTextOfLatestToast()));

        // the comment's vote comes back with its extData
        View shown = row(open(video(101)), VideoDetailType.Comment, "blueberries");
        assertTrue(label(shown, "2 Rumbles"));
        // The reopened row must select the up arrow from the vote data delivered with the comment.
        assertTrue(shown.findViewById(ViewIds.rumbleUp).isSelected());
    }

    /**
     * Exact text match on the row's rumblesCount view, returning a boolean so it can serve as a
     * waitFor condition.
     */
    private static boolean label(View row, String text) {
        return ((TextView) row.findViewById(ViewIds.rumblesCount)).getText().toString().equals(text);
    }

    @Test
    public void subscribesAndUnsubscribesTheChannel() throws Exception {
        signIn("tom", "tom-pass22");
        VideoDetailActivity activity = open(video(101));
        // The signed-in user already follows this video's channel, so the toolbar and the channel
        // row at index 3 both start on Unsubscribe.
        assertEquals("Unsubscribe", label(activity, ViewIds.subscribeVideoToolbarButton));
        assertTrue(text(row(activity, 3)).contains("|Unsubscribe|"));

        activity.findViewById(ViewIds.subscribeVideoToolbarButton).performClick();
        waitFor(() -> label(activity, ViewIds.subscribeVideoToolbarButton).equals("Subscribe"));
        assertEquals(0, video(101).getIsSubscribed());
        assertTrue(text(row(activity, 3)).contains("|Subscribe|"));
        // The device's saved subscription list must hold the channel with its flag cleared after
        // the toolbar toggle.
        JsonObject saved = Utils.getSubscriptions(activity).get(0).getAsJsonObject();
        assertEquals(11, saved.get("channelId").getAsInt());
        assertEquals(0, saved.get("isSubscribed").getAsInt());

        // The row's own button toggles back and the toolbar follows, so both controls act on one
        // subscription state.
        row(activity, 3).findViewById(ViewIds.subscribeButton).performClick();
        waitFor(() -> label(activity, ViewIds.subscribeVideoToolbarButton).equals("Unsubscribe"));
        assertEquals(1, video(101).getIsSubscribed());
    }

    @Test
    public void aLinkInTheDescriptionOpensThatVideo() throws Exception {
        JsonObject json = videoJson(101);
        // the second link is written without its scheme
        json.addProperty("mediaDescription", "Next: " + video(105).getPageUrl() + " then " + video(106).getPageUrl().replace("https://", ""));
        VideoDetailActivity activity = open(new Gson().fromJson(json, VideoItem.class));

        TextView description = row(activity, VideoDetailType.Description, "Next: ").findViewById(ViewIds.descTextView);
        Spanned text = (Spanned) description.getText();
        // Spans come in text order: links[0] keeps the full URL, and links[1], written without a
        // scheme, is tapped through its span's onClick.
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(video(105).getPageUrl(), links[0].getURL());
        links[1].onClick(description);

        // The tapped link must finish this screen and reopen VideoDetailActivity for the linked
        // video rather than leave the app.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(106, next.<VideoItem>getParcelableExtra("media").getMediaId());
    }

    @Test
    public void theWebViewScreenReturnsItsMedia() throws Exception {
        VideoDetailActivity activity = open(video(101));
        WebView player = row(activity, 1).findViewById(ViewIds.videoWebView);

        // Asking the player's WebViewClient about another URL must make the screen start
        // WebViewActivity for a result.
        shadowOf(player).getWebViewClient().shouldOverrideUrlLoading(player, "https://videos.example/about");
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        assertEquals("https://videos.example/about", shadowOf((WebView) web.findViewById(ViewIds.rumbleWebview)).getLastLoadedUrl());
        // Back press sets the web screen's result, which is then handed to the first activity
        // through receiveResult.
        web.onBackPressed();

        // On that result the detail screen must reopen itself for the same video and finish.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(101, reopened.<VideoItem>getParcelableExtra("media").getMediaId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void castOptionsActOnTheSessionQueue() throws Exception {
        // The session is ended in finally, so an assertion failure does not leave it running.
        SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
        sessions.startSession("living-room");
        try {
            cast(open(video(101)), "Play Now");
            cast(open(video(105)), "Play Next");
            cast(open(video(106)), "Add to Queue");
            cast(open(video(107)), "Play Now");

            List<String> queue = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaStatus().getQueueItems().stream()
                    .map(item -> item.getMedia().getContentId().replaceAll(".*/", "")).collect(Collectors.toList());
            assertEquals(List.of("2t.mp4", "2z.mp4", "2x.mp4", "2y.mp4"), queue);
            // Index 1 of the queue must be the current item after the final Play Now.
            MediaQueueItem current = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaStatus().getQueueItem(1);
            assertEquals(current.getItemId(), sessions.getCurrentCastSession().getRemoteMediaClient().getMediaStatus().getCurrentItemId());
        } finally {
            sessions.endCurrentSession(true);
        }
    }

    @Test
    public void aRecreatedCastDialogKeepsItsTitleAndOptions() throws Exception {
        SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
        sessions.startSession("living-room");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("media", video(101));
            ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
            controller.get().findViewById(ViewIds.castVideoDetail).performClick();
            // Idling the main looper lets the click's posted work show the dialog before the
            // activity is recreated.
            shadowOf(Looper.getMainLooper()).idle();

            // recreate destroys and rebuilds the activity as a configuration change would, so the
            // dialog found next must have been rebuilt with its title and options.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(text(dialog.getWindow().getDecorView()).contains("Cast Options|"));
            assertEquals(2, dialog.getListView().getCount());
            assertEquals("Add to Queue", dialog.getListView().getItemAtPosition(1));
        } finally {
            sessions.endCurrentSession(true);
        }
    }

    private static void cast(VideoDetailActivity activity, String option) {
        activity.findViewById(ViewIds.castVideoDetail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++)
            if (options.getItemAtPosition(i).equals(option)) options.performItemClick(null, i, i);
        // Lets the chosen option's posted work run before the next screen is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countsTheTagsOfAViewedVideo() throws Exception {
        int before = count("breakfast");
        open(video(101));

        // Moves the main looper's clock on by a second, so work the screen delays after opening
        // can run before the counts are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The breakfast total must rise by exactly one and the cooking tag must have any count.
        waitFor(() -> count("breakfast") == before + 1 && count("cooking") > 0);
    }

    private static int count(String name) {
        // Sums the counts of every tag TestSupport.tags returns for the name.
        return TestSupport.tags(name).stream().mapToInt(tag -> tag.getCount()).sum();
    }
}
