/*
 * Shows one channel's media grid and lets the user search within it and toggle a subscription.
 * onCreate reads the channel slug, name, subscription flag and user id from the launching intent,
 * places a MediaGridFragment for the slug, and listens on the event bus for subscription changes.
 * The options menu swaps in a new fragment with the query on each search and picks the subscribe
 * icon from the flag, so each change to the flag is followed by invalidateOptionsMenu. A toggle
 * flips the flag first, posts it, and flips it back if the request fails.
 */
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.facebook.appevents.AppEventsLogger;
import com.zalnevio.goodio.events.EventBus;
import com.zalnevio.goodio.events.IsSubscribedEvent;

import retrofit2.Callback;

import java.util.Date;
import java.util.HashMap;

public class ChannelFeedActivity extends AppCompatActivity {

    /**
     * Holds the event bus subscription; disposed in onDestroy so events stop reaching a finished
     * activity.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    protected String channelName, slug;
    /**
     * subscribed is 1 when subscribed and 0 otherwise; both the menu icon and the posted state
     * read it.
     */
    protected int subscribed, userId;

    /**
     * Reports the query with the current time to two analytics loggers, passing the same date
     * string to both.
     */
    private void logSearchEvent(String query) {
        String date = String.valueOf(new Date());

        SearchEvent searchEvent = new SearchEvent();
        searchEvent.putQuery(query);
        searchEvent.putCustomAttribute("date", date);
        Answers.getInstance().logSearch(searchEvent);

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle parameters = new Bundle();
        parameters.putString("fb_search_string", query); //Facebook Key Pair
        parameters.putString("date", date);
        logger.logEvent("fb_mobile_search", parameters);
    }

    /**
     * Flips the flag before the request and sends the new value: a flag of 0 becomes 1 and "1" is
     * posted. The menu is not redrawn here; the response handler redraws it, or undoToggle
     * restores 0 on failure.
     */
    private void toggleSubscription() {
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
        // Missing extras default to 0, which reads as not subscribed and user id 0.
        subscribed = intent.getIntExtra("isSubscribed", 0);
        userId = intent.getIntExtra("userId", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(channelName);

        MediaGridFragment mediaGridFragment = MediaGridFragment.newInstance(null ,slug, null, null, null);

        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.channel_feed_fragment, mediaGridFragment);
        mFragmentTransaction.commit();

        // A subscription change published on the bus overwrites the local flag and redraws the
        // menu so the icon follows it.
        disposables.add(EventBus.INSTANCE.observe(IsSubscribedEvent.class).subscribe(event -> {
            timber.log.Timber.d("RECEIVED - %d", event.isSubscribed());
            subscribed = event.isSubscribed();
            invalidateOptionsMenu();
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        if(searchManager != null){
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapses the search view, then replaces the grid with a fragment that gets the
                // same slug plus the query, keeping the search within this channel.
                searchItem.collapseActionView();
                logSearchEvent(searchView.getQuery().toString());
                MediaGridFragment mediaGridFragment = MediaGridFragment.newInstance(null ,slug, query, null, null);

                FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.channel_feed_fragment, mediaGridFragment);
                mFragmentTransaction.commit();

                // Returning false leaves the SearchView to run its default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {
                searchItem.collapseActionView();
                logSearchEvent(searchView.getQuery().toString());
                // Uses whatever text the view holds at the moment of the click as the query.
                MediaGridFragment mediaGridFragment = MediaGridFragment.newInstance(null ,slug, searchView.getQuery().toString(), null, null);

                FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.channel_feed_fragment, mediaGridFragment);
                mFragmentTransaction.commit();

                return false;
            }

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();

                // Refills the field only when this activity was itself launched by a search
                // intent.
                if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                    String query = intent.getStringExtra(SearchManager.QUERY);
                    searchView.setQuery(query, false);
                }
            }
        });

        MenuItem subscribeItem = menu.findItem(R.id.action_subscribe);

        // Above KitKat the icons load through getDrawable; older releases load them through
        // VectorDrawableCompat with the current theme.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            if(subscribed == 1)
                subscribeItem.setIcon(getResources().getDrawable(R.drawable.ic_check_circle_white_24dp));
            else
                subscribeItem.setIcon(getResources().getDrawable(R.drawable.ic_add_circle_white_24dp));
        }else{
            if(subscribed == 1)
                subscribeItem.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_check_circle_white_24dp, getTheme()));
            else
                subscribeItem.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_add_circle_white_24dp, getTheme()));
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy stops bus events from updating a destroyed activity's
        // flag and menu.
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
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** The toggle did not reach the server: the flag and the menu show the state it still holds. */
    private void undoToggle() {
        subscribed = subscribed == 0 ? 1 : 0;
        invalidateOptionsMenu();
    }

    /**
     * Sends the user id and new state as request body parts and handles the reply in the enqueued
     * callback.
     */
    private void postSubscriptionToggle(String userId, String toggle) {

        HashMap<String, okhttp3.RequestBody> params = new HashMap<>();

        params.put("uId", Utils.toPlainTextBody(userId));
        params.put("state", Utils.toPlainTextBody(toggle));

        ApiService rumbleApi = ApiClient.createService(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = rumbleApi.postJson("https://rumble.com/api/User/ToggleUSubscription", params);

        call.enqueue(new Callback<com.google.gson.JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<com.google.gson.JsonObject> call, retrofit2.Response<com.google.gson.JsonObject> response) {
                if (response.body() == null) {
                    // An error status: the server kept the old state, so the flag goes back to it
                    undoToggle();
                    return;
                }
                timber.log.Timber.d(response.body().toString());
                // A non-null body means the toggle took effect, so the menu is redrawn with the
                // icon for the new flag.
                invalidateOptionsMenu();
            }

            @Override
            public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {
                timber.log.Timber.d(t.getLocalizedMessage());
                // On a network or parsing failure the flag is restored, e.g. 1 back to 0, and the
                // menu redrawn.
                undoToggle();
            }
        });

    }

}
