package com.zalnevio.goodio.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnevio.goodio.LoginActivity;
import com.zalnevio.goodio.R;
import com.zalnevio.goodio.TestSupport;
import com.zalnevio.goodio.Utils;
import com.zalnevio.goodio.ViewIds;
import com.zalnevio.goodio.listeners.ViewPagerListener;
import com.zalnevio.goodio.ui.follow.model.Featured;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Follow pager in a host that hands itself on as its ViewPagerListener, as the main screen does. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    public static class Host extends AppCompatActivity implements ViewPagerListener {
        final SubscribePagerFragment pager = new SubscribePagerFragment();
        ViewPager bound;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            pager.setPagerBinder(this);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, pager).commitNow();
        }

        @Override
        public void bindViewPager(ViewPager viewPager) {
            bound = viewPager;
        }
    }

    private final OkHttpClient http = new OkHttpClient();
    private BackendServer server;
    private String cookie = "";
    private ActivityController<Host> controller;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void browseListsTheFeaturedChannelsInFourColumns() {
        Host host = host();
        FollowFragment browse = page(host, 0);
        TestSupport.waitFor(() -> browse.getItems().size() == 6);

        assertEquals("[Maria's Kitchen, Lena Outdoors, Animals, Cooking, maria, lena]", names(browse.getItems()));
        RecyclerView list = browse.requireView().findViewById(ViewIds.followRecyclerView);
        assertEquals(4, ((androidx.recyclerview.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertSame(host.pager.requireView().findViewById(R.id.slide_pager), host.bound);
        TabLayout tabs = host.pager.requireView().findViewById(R.id.sliding_tabs);
        assertEquals("My Subscriptions", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void aTapFollowsAndASecondTapUnfollowsByType() throws IOException {
        signIn("tom", "tom-pass22");
        Host host = host();
        FollowFragment browse = page(host, 0);
        TestSupport.waitFor(() -> browse.getItems().size() == 6);
        RecyclerView list = browse.requireView().findViewById(ViewIds.followRecyclerView);

        // Animals: ToggleMCSubscription, Lena Outdoors: ToggleUCSubscription, maria: ToggleUSubscription
        for (int position : new int[]{2, 1, 4}) {
            Featured item = browse.getItems().get(position);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            row.performClick();
            TestSupport.waitFor(item::isSubscribed);
            assertTrue(serverSubscriptions().contains("\"" + item.getName() + "\""));
            assertEquals(R.drawable.ic_checkmark_circle_green_sign, icon(row));

            row.performClick();
            TestSupport.waitFor(() -> !item.isSubscribed());
            assertTrue(!serverSubscriptions().contains("\"" + item.getName() + "\""));
            assertEquals(R.drawable.ic_add_circle_green_sign, icon(row));
        }
    }

    @Test
    public void mySubscriptionsListsWhatTheUserFollows() throws IOException {
        signIn("tom", "tom-pass22");
        FollowFragment mine = page(host(), 1);
        TestSupport.waitFor(() -> mine.getItems().size() == 2);

        assertEquals("[Maria's Kitchen, lena]", names(mine.getItems()));
        assertTrue(mine.getItems().stream().allMatch(Featured::isSubscribed));
    }

    @Test
    public void mySubscriptionsWithNoneShowsItsDialog() throws IOException {
        signIn("maria", "maria-pass1");
        page(host(), 1);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals("You are not subscribed to any channels, please subscribe to channels",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void signedOutShowsTheReminderAndATapOpensSignIn() {
        Host host = host();
        FollowFragment mine = page(host, 1);
        assertEquals(View.VISIBLE, mine.requireView().findViewById(ViewIds.loginReminder).getVisibility());
        assertEquals(View.GONE, mine.requireView().findViewById(ViewIds.followProgressBar).getVisibility());

        FollowFragment browse = page(host, 0);
        TestSupport.waitFor(() -> browse.getItems().size() == 6);
        RecyclerView list = browse.requireView().findViewById(ViewIds.followRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private Host host() {
        controller = Robolectric.buildActivity(Host.class).setup();
        return controller.get();
    }

    private static FollowFragment page(Host host, int type) {
        for (Fragment f : host.pager.getChildFragmentManager().getFragments()) {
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
        return shadowOf((BitmapDrawable) icon.getDrawable().getCurrent()).getCreatedFromResId();
    }

    /** Signs in as the app does: challenge, Utils.buildAuthToken, then the session cookie and profile stored. */
    private void signIn(String user, String password) throws IOException {
        String[] challenges = new Gson().fromJson(get("login.php?gus=" + user), String[].class);
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("u", user).addFormDataPart("p", Utils.buildAuthToken(challenges, password)).build();
        cookie = http.newCall(new Request.Builder().url(server.url() + "login.php").post(form).build())
                .execute().header("Set-Cookie");
        JsonObject profile = JsonParser.parseString(get("rest2.php?profileInfo=1")).getAsJsonObject();
        profile.addProperty("isLoggedIn", true);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("cookie", cookie).commit();
        context.getSharedPreferences("rumble", Context.MODE_PRIVATE).edit().putString("user", profile.toString()).commit();
    }

    private String serverSubscriptions() throws IOException {
        return get("api/User/GetSubscriptions");
    }

    private String get(String path) throws IOException {
        return http.newCall(new Request.Builder().url(server.url() + path).header("Cookie", cookie).build())
                .execute().body().string();
    }
}
