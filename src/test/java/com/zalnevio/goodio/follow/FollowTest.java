/*
 * Exercises the Follow tab of the main screen against a fresh backend per test. Most tests open
 * the tab through follow(), which selects the subscribe item of the bottom navigation and waits
 * for the pager's two FollowFragment pages. page() then picks a page by its "type" argument: 0 for
 * browsing featured channels, 1 for the user's subscriptions. A subscription is checked on the
 * item, on the row icon, and on the server through ApiService. Some tests repoint the app at a
 * server from TestSupport.answering to get empty or failing answers. tearDown closes the main
 * screens before stopping the backend.
 */
package com.zalnevio.goodio.follow;

import static com.zalnevio.goodio.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zalnevio.goodio.ApiClient;
import com.zalnevio.goodio.ApiService;
import com.zalnevio.goodio.LoginActivity;
import com.zalnevio.goodio.R;
import com.zalnevio.goodio.TestSupport;
import com.zalnevio.goodio.ViewIds;
import com.zalnevio.goodio.events.EventBus;
import com.zalnevio.goodio.events.OnFollowClick;
import com.zalnevio.goodio.ui.follow.model.Featured;
import com.zalnevio.goodio.ui.main.RumbleMainActivity;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Follow tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    private BackendServer server;
    /**
     * Set by follow() or mainScreen(); the sign-in test reads the next activity started from it.
     */
    private ActivityController<RumbleMainActivity> controller;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Screens are closed first, while the backend still answers, so work they post on the way
        // out does not spill into the next test.
        TestSupport.closeMainScreens();
        server.stop();
    }

    @Test
    public void browseListsTheFeaturedChannelsInFourColumns() {
        SubscribePagerFragment pager = follow();
        FollowFragment browse = page(pager, 0);
        // The featured list fills after a network call, so the test waits for all six entries
        // instead of reading it at once.
        TestSupport.waitFor(() -> browse.getItems().size() == 6);

        assertEquals("[Maria's Kitchen, Lena Outdoors, Animals, Cooking, maria, lena]", names(browse.getItems()));
        RecyclerView list = browse.requireView().findViewById(ViewIds.followRecyclerView);
        // A span count of 4 is what gives the four columns.
        assertEquals(4, ((androidx.recyclerview.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());
        TabLayout tabs = pager.requireView().findViewById(R.id.sliding_tabs);
        assertEquals("My Subscriptions", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void aTapFollowsAndASecondTapUnfollowsByType() {
        // Signing in first makes a tap toggle the subscription; signed out, a tap opens a dialog
        // instead, as the last test shows.
        signIn("tom", "tom-pass22");
        FollowFragment browse = page(follow(), 0);
        TestSupport.waitFor(() -> browse.getItems().size() == 6);
        RecyclerView list = browse.requireView().findViewById(ViewIds.followRecyclerView);

        // Animals: ToggleMCSubscription, Lena Outdoors: ToggleUCSubscription, maria: ToggleUSubscription
        for (int position : new int[]{2, 1, 4}) {
            // Positions 2, 1 and 4 are Animals, Lena Outdoors and maria in the order asserted
            // above, one for each toggle kind.
            Featured item = browse.getItems().get(position);
            // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
            // relies on the row being shown.
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            row.performClick();
            TestSupport.waitFor(item::isSubscribed);
            // The name is matched with its quotes, so "lena" can only match a whole name, not part
            // of a longer one.
            assertTrue(serverSubscriptions().contains("\"" + item.getName() + "\""));
            assertEquals(R.drawable.ic_checkmark_circle_green_sign, icon(row));

            // A second tap on the same row must undo the follow, both on the server and on the
            // icon.
            row.performClick();
            TestSupport.waitFor(() -> !item.isSubscribed());
            assertTrue(!serverSubscriptions().contains("\"" + item.getName() + "\""));
            assertEquals(R.drawable.ic_add_circle_green_sign, icon(row));
        }
    }

    @Test
    public void aToggleAnsweredWithoutABodyShowsTheError() {
        signIn("tom", "tom-pass22");
        FollowFragment browse = page(follow(), 0);
        TestSupport.waitFor(() -> browse.getItems().size() == 6);
        RecyclerView list = browse.requireView().findViewById(ViewIds.followRecyclerView);

        // a toggle answered with success and no body: maria (ToggleUSubscription), Lena Outdoors (ToggleUCSubscription)
        HttpServer empty = TestSupport.answering(204, "");
        // answering repoints the app's server URL, so these taps reach the 204 server. The toast
        // is reset each round so the wait only sees this tap's message.
        for (int position : new int[]{4, 1}) {
            ShadowToast.reset();
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            TestSupport.waitFor(() -> "Some error occurred please try again".equals(ShadowToast.getTextOfLatestToast()));
            // A success status with no body must not leave the item marked as subscribed.
            assertFalse(browse.getItems().get(position).isSubscribed());
        }
        empty.stop(0);
    }

    @Test
    public void featuredChannelsAnsweredWithAnErrorStatusLeaveAnEmptyList() {
        controller = TestSupport.mainScreen();
        // The main screen first loads from the backend; swapping in the 500 server afterwards
        // makes only the Follow tab's requests fail.
        HttpServer failing = TestSupport.answering(500, "");
        SubscribePagerFragment pager = (SubscribePagerFragment) TestSupport.tab(controller.get(), R.id.navigation_subscribe);
        TestSupport.waitFor(() -> pager.getChildFragmentManager().getFragments().size() == 2);
        FollowFragment failed = page(pager, 0);
        // The progress bar going GONE marks the end of the failed load, so the item count is
        // checked only after that.
        TestSupport.waitFor(() -> failed.requireView().findViewById(ViewIds.followProgressBar).getVisibility() == View.GONE);
        assertEquals(0, failed.getItems().size());
        failing.stop(0);
    }

    @Test
    public void aClosedFollowScreenNoLongerTakesFollowEvents() throws Exception {
        signIn("tom", "tom-pass22");
        FollowFragment browse = page(follow(), 0);
        TestSupport.waitFor(() -> browse.getItems().size() == 6);
        Featured animals = browse.getItems().get(2);
        // Closing the screens ends the follow fragment's bus subscriptions before the event is
        // posted.
        TestSupport.closeMainScreens();

        EventBus.INSTANCE.post(new OnFollowClick(animals, "1"));
        // A real sleep gives any network call time to reach the server; the idle then runs
        // whatever callbacks came back.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(serverSubscriptions().contains("\"Animals\""));
    }

    @Test
    public void mySubscriptionsListsWhatTheUserFollows() {
        signIn("tom", "tom-pass22");
        FollowFragment mine = page(follow(), 1);
        // tom's seeded subscriptions are the two names asserted below, each shown as already
        // subscribed.
        TestSupport.waitFor(() -> mine.getItems().size() == 2);

        assertEquals("[Maria's Kitchen, lena]", names(mine.getItems()));
        assertTrue(mine.getItems().stream().allMatch(Featured::isSubscribed));
    }

    @Test
    public void mySubscriptionsWithNoneShowsItsDialog() {
        // maria follows nothing, so the subscriptions page answers with a dialog instead of a
        // list.
        signIn("maria", "maria-pass1");
        page(follow(), 1);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals("You are not subscribed to any channels, please subscribe to channels",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void signedOutShowsTheReminderAndATapOpensSignIn() {
        // No sign-in here, so the subscriptions page shows the reminder without its progress bar.
        SubscribePagerFragment pager = follow();
        FollowFragment mine = page(pager, 1);
        assertEquals(View.VISIBLE, mine.requireView().findViewById(ViewIds.loginReminder).getVisibility());
        assertEquals(View.GONE, mine.requireView().findViewById(ViewIds.followProgressBar).getVisibility());

        FollowFragment browse = page(pager, 0);
        TestSupport.waitFor(() -> browse.getItems().size() == 6);
        RecyclerView list = browse.requireView().findViewById(ViewIds.followRecyclerView);
        // A signed-out tap opens an AlertDialog; its positive button starts sign-in.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one dialog must have been shown, and the activity started from the main screen
        // must be LoginActivity.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    private SubscribePagerFragment follow() {
        controller = TestSupport.mainScreen();
        SubscribePagerFragment pager = (SubscribePagerFragment) TestSupport.tab(controller.get(), R.id.navigation_subscribe);
        // Both pages are attached as child fragments, so page() can find either type.
        TestSupport.waitFor(() -> pager.getChildFragmentManager().getFragments().size() == 2);
        return pager;
    }

    private static FollowFragment page(SubscribePagerFragment pager, int type) {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            // Pages are matched by their "type" argument, not by position in the fragment list.
            if (f.requireArguments().getInt("type") == type) return (FollowFragment) f;
        }
        throw new AssertionError("no page of type " + type);
    }

    private static String names(List<Featured> items) {
        List<String> names = new ArrayList<>();
        for (Featured f : items) names.add(f.getName());
        return names.toString();
    }

    private static int icon(View row) {
        ImageView icon = row.findViewById(ViewIds.imgFollow);
        // getCurrent resolves a container drawable to the one now shown; its resource id tells the
        // checkmark from the add icon.
        return shadowOf((BitmapDrawable) icon.getDrawable().getCurrent()).getCreatedFromResId();
    }

    private static String serverSubscriptions() {
        // Blocks for the first answer and returns its text form, which the tests search for quoted
        // names.
        return ApiClient.createService(ApiService.class).getSubscriptions().blockingFirst().toString();
    }
}
