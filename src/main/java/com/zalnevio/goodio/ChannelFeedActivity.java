package com.zalnevio.goodio;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.e_2;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import b.l.a.o;
import b.x.a.a.i_2;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.facebook.g0.g_2;
import com.zalnevio.goodio.events.EventBus;
import com.zalnevio.goodio.events.IsSubscribedEvent;

import i.d_2;

import java.util.Date;
import java.util.HashMap;

/**
 * Shows one channel's media grid with in-channel search and a subscribe toggle. Input comes from
 * the SLUG, CHANNEL_NAME, isSubscribed and userId extras.
 */
public class ChannelFeedActivity extends e_2 {

    /**
     * Disposed in onDestroy so the event bus subscription does not outlive the activity.
     */
    protected d.b.s.a disposables = new d.b.s.a();

    protected String channelName, slug;
    /**
     * subscribed is used as a 0/1 flag; 1 selects the check icon.
     */
    protected int subscribed, userId;

    private void logSearch2(String query) {
        // Date.toString gives a formatted text string, not a numeric timestamp.
        String date = String.valueOf(new Date());

        SearchEvent searchEvent = new SearchEvent();
        searchEvent.putQuery(query);
        searchEvent.putCustomAttribute("date", date);
        Answers.getInstance().logSearch(searchEvent);

        // The same query and date string are also sent to Facebook app events.
        g_2 logger = g_2.b(this);
        Bundle parameters = new Bundle();
        parameters.putString("fb_search_string", query); //Facebook Key Pair
        parameters.putString("date", date);
        logger.a("fb_mobile_search", parameters);
    }

    private void toggleSubscription() {
        // Any value other than 0 becomes 0. The flipped value is what gets posted.
        if(subscribed == 0)
            subscribed = 1;
        else
            subscribed = 0;
        postSubscriptionToggle(String.valueOf(userId), String.valueOf(subscribed));
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_feed);

        Intent intent = getIntent();
        slug = intent.getStringExtra("SLUG");
        channelName = intent.getStringExtra("CHANNEL_NAME");
        // Missing extras default to 0, meaning not subscribed and user id 0.
        subscribed = intent.getIntExtra("isSubscribed", 0);
        userId = intent.getIntExtra("userId", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);
        l().d(true);
        l().b(channelName);

        // Null third argument; search handlers pass the query in that position.
        MediaGridFragment mediaGridFragment = MediaGridFragment.newInstance(null ,slug, null, null, null);

        o mFragmentTransaction = g().a();
        mFragmentTransaction.b(R.id.channel_feed_fragment, mediaGridFragment);
        mFragmentTransaction.a();

        // Subscription changes from elsewhere update the flag. invalidateOptionsMenu then rebuilds
        // the menu so the icon follows.
        disposables.b(EventBus.INSTANCE.observe(IsSubscribedEvent.class).a(event -> {
            timber.log.Timber.d("RECEIVED - %d", event.getIsSubscribed());
            subscribed = event.getIsSubscribed();
            invalidateOptionsMenu();
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // getSystemService can return null, in which case no searchable info is attached.
        if(searchManager != null){
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setOnQueryTextListener(new SearchView.m() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchItem.collapseActionView();
                logSearch2(searchView.getQuery().toString());
                MediaGridFragment mediaGridFragment = MediaGridFragment.newInstance(null ,slug, s, null, null);

                o mFragmentTransaction = g().a();
                mFragmentTransaction.b(R.id.channel_feed_fragment, mediaGridFragment);
                mFragmentTransaction.a();

                // False lets SearchView also perform its default action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.n() {
            @Override
            public boolean b(int position) {
                searchItem.collapseActionView();
                logSearch2(searchView.getQuery().toString());
                // Uses the text currently in the search field, not the suggestion at position.
                MediaGridFragment mediaGridFragment = MediaGridFragment.newInstance(null ,slug, searchView.getQuery().toString(), null, null);

                o mFragmentTransaction = g().a();
                mFragmentTransaction.b(R.id.channel_feed_fragment, mediaGridFragment);
                mFragmentTransaction.a();

                return false;
            }

            @Override
            public boolean a(int position) {
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();

                // The query is restored only when the activity was started by an ACTION_SEARCH
                // intent.
                if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                    String query = intent.getStringExtra(SearchManager.QUERY);
                    searchView.a(query, false);
                }
            }
        });

        MenuItem subscribeItem = menu.findItem(R.id.action_subscribe);

        // Above API 19 the icon is loaded through Resources; otherwise through the compat loader
        // with the activity theme.
        if(Build.VERSION.SDK_INT > 19){
            if(subscribed == 1)
                subscribeItem.setIcon(getResources().getDrawable(R.drawable.ic_check_circle_white_24dp));
            else
                subscribeItem.setIcon(getResources().getDrawable(R.drawable.ic_add_circle_white_24dp));
        }else{
            if(subscribed == 1)
                subscribeItem.setIcon(i_2.a(getResources(), R.drawable.ic_check_circle_white_24dp, getTheme()));
            else
                subscribeItem.setIcon(i_2.a(getResources(), R.drawable.ic_add_circle_white_24dp, getTheme()));
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Dispose before super so no event is delivered during teardown.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case (R.id.action_subscribe):
                toggleSubscription();
                return true;
            // Up simply finishes this activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void postSubscriptionToggle(String userId, String toggle) {

        HashMap<String, f.c0> params = new HashMap<>();

        // Both values are sent as plain-text parts.
        params.put("uId", Utils.toPlainTextBody(userId));
        params.put("state", Utils.toPlainTextBody(toggle));

        RumbleApi rumbleApi = ApiClient.createService(RumbleApi.class);
        i.b_2<c.b.d.o> call = rumbleApi.postJson("https://rumble.com/api/User/ToggleUSubscription", params);

        call.a(new d_2<c.b.d.o>() {
            @Override
            public void a(i.b_2<c.b.d.o> call, i.l<c.b.d.o> response) {
                timber.log.Timber.d(response.a().toString());
                // Rebuilds the menu from the already flipped local flag.
                invalidateOptionsMenu();
            }

            @Override
            public void a(i.b_2<c.b.d.o> call, Throwable t) {
                timber.log.Timber.d(t.getLocalizedMessage());
            }
        });

    }

}
