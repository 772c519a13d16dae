package com.zalnevio.goodio.ui.myvideos;

import static com.zalnevio.goodio.TestSupport.waitFor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnevio.goodio.ApiClient;
import com.zalnevio.goodio.R;
import com.zalnevio.goodio.Utils;
import com.zalnevio.goodio.ViewIds;
import com.zalnevio.goodio.models.VideoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the my-videos tests: signs the seeded uploader in as the sign-in screen leaves it
 * (session cookie and stored profile), and shows the my-videos tabs in a plain host activity.
 */
public final class SignedInUploader {

    private SignedInUploader() {
    }

    /** Signs maria in through the challenge/response of login.php. */
    public static void signIn() throws IOException {
        OkHttpClient client = ApiClient.getClient();
        String[] challenges = new Gson().fromJson(body(client, new Request.Builder().url("https://videos.example/login.php?gus=maria")), String[].class);
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("u", "maria")
                .addFormDataPart("p", Utils.buildAuthToken(challenges, "maria-pass1")).build();
        String cookie;
        try (Response login = client.newCall(new Request.Builder().url("https://videos.example/login.php").post(form).build()).execute()) {
            cookie = login.header("Set-Cookie").split(";")[0];
        }
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("cookie", cookie).commit();
        JsonObject user = JsonParser.parseString(body(client, new Request.Builder().url("https://videos.example/rest2.php?profileInfo=1"))).getAsJsonObject();
        user.addProperty("isLoggedIn", true);
        context.getSharedPreferences("rumble", Context.MODE_PRIVATE).edit().putString("user", user.toString()).commit();
    }

    private static String body(OkHttpClient client, Request.Builder request) throws IOException {
        try (Response response = client.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** The my-videos tabs in a host activity, as the container screen shows them. */
    public static MediaTabsFragment showTabs() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MediaTabsFragment tabs = new MediaTabsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        return tabs;
    }

    /** Selects a tab and waits for its list to load; returns the list. */
    public static RecyclerView openTab(MediaTabsFragment tabs, int position) {
        ((TabLayout) tabs.requireView().findViewById(R.id.sliding_tabs)).getTabAt(position).select();
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            Fragment page = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.slide_pager + ":" + position);
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.media_recycler_view);
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** The titles the list holds, shown or not. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (VideoItem video : ((MyVideosAdapter) list.getAdapter()).getCurrentList()) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    /** The shown row of that title. */
    public static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(ViewIds.myVideoTitle)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
