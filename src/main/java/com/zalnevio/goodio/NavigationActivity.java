/*
 * Hosts the app's main screen: a toolbar, a left navigation drawer and a content frame whose
 * fragment is swapped when a drawer item, a search or the toolbar home button is chosen. On create
 * it wires up the drawer, loads the trending grid under the Editor Picks title, and fills a
 * Recommended submenu with five shuffled featured channels, read from a cache file under a week
 * old or fetched from the API. It also builds the Cast route selector and tries to log in with
 * saved credentials or a Facebook token. Profile data is cached in shared preferences for a day
 * and copied into the User singleton, which the drawer header reads whenever the drawer opens
 * fully. Login runs through LoginActivity under request code 4, whose return refreshes the header.
 * Logout clears preferences, the User and cookies, then falls back to Editor Picks.
 */
package com.zalnevio.goodio;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaRouteSelector;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnevio.goodio.follow.FollowFragment;
import com.zalnevio.goodio.listeners.ViewPagerListener;
import com.zalnevio.goodio.ui.myvideos.MyVideosPagerFragment;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base Android activity with an expandable menu drawer.
 * <p>
 * This activity creates and controls a drawer menu which opens to the left of the activity. It also handles search,
 * login, logout, and the Cast and Record buttons.
 */
public class NavigationActivity extends androidx.appcompat.app.AppCompatActivity implements ViewPagerListener, VideoSourceDialogFragment.CastOptionDialogListener, LogOutBottomSheet.LogOutDialogListener {

    /**
     * Holds the title saved by saveTitle just before navigateTo switches screens. onBackPressed
     * restores it, and navigateTo falls back to it when the new screen has no title of its own.
     */
    protected String currentTitle;
    protected Toolbar toolbar;
    protected DrawerLayout drawerLayout;
    protected androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    protected NavigationView navigationView;
    /**
     * JSON text of the featured channel list, set from the cache file or from the API response.
     * loadRecommendedChannels returns this field, so it is still null right after a first network
     * fetch starts.
     */
    protected String recommendedJson;
    /**
     * The five shuffled featured channels in submenu order: the submenu item with id n maps to
     * index n - 1.
     */
    protected ArrayList<JSONObject> recommendedItems = new ArrayList<>(5);
    protected SearchView searchView;
    protected MenuItem searchMenuItem;
    /**
     * The fragment this class last put in content_frame. navigateTo and loadEditorPicks remove it
     * before adding its replacement.
     */
    protected Fragment currentFragment;
    /**
     * The drawer item whose screen is shown. Tapping that item again only closes the drawer, and
     * loadEditorPicks reads it to see whether a login-only screen is open.
     */
    protected MenuItem selectedMenuItem;
    /**
     * Built in onCreate and handed to the Cast menu button in onCreateOptionsMenu, so it has to
     * exist before the options menu is created.
     */
    private MediaRouteSelector mediaRouteSelector;
    /**
     * Channel objects parsed from the same JSON as recommendedItems. navigateTo reads them by menu
     * item id minus one.
     */
    final ArrayList<Channel> channels = new ArrayList<>();
    protected FloatingActionButton recordButton;
    protected ImageView profileImage;
    protected AppCompatTextView profileName;

    /*
     * Populate the navigation menu with 5 random items from the given list of featured channels.
     */
    private void populateRecommended(String recommended) {
        // Any JSON or menu error here is caught below and logged, including a list with fewer than
        // five entries. Submenu items added before the failure stay.
        try {
            JSONArray json = new JSONArray(recommended);
            Random rgen = new Random();
            rgen.setSeed(System.currentTimeMillis());
            // Shuffles in place: position i swaps with a random position from 0 to i, which gives
            // a uniform shuffle. For example, with three entries, the pass at i = 2 swaps the last
            // entry with position 0, 1 or 2.
            for (int i = 0; i < json.length(); ++i) {
                int randomPick = rgen.nextInt(i + 1);
                if(randomPick < json.length()) {
                    JSONObject jsonObject = json.getJSONObject(randomPick);
                    json.put(randomPick, json.get(i));
                    json.put(i, jsonObject);
                }
            }

            Menu menu = navigationView.getMenu();
            MenuItem menuItem = menu.findItem(R.id.nav_recommended);
            Menu submenu = menuItem.getSubMenu();
            // Clearing first drops the items from an earlier call, so only one set of ids 1 to 5
            // stays in the submenu.
            submenu.clear();
            // Takes the first five entries after the shuffle and gives them item ids i + 1, that
            // is 1 to 5. navigateTo maps these ids back to index id - 1, so the fourth name gets
            // id 4 and resolves to recommendedItems.get(3).
            for (int i = 0; i < 5; ++i) {
                JSONObject jsonObject = json.getJSONObject(i);
                recommendedItems.add(i, jsonObject);
                channels.add(new Gson().fromJson(jsonObject.toString(), Channel.class));
                // Names arrive with the ampersand HTML-escaped, so "Arts &amp; Crafts" is shown as
                // "Arts & Crafts".
                String name = jsonObject.getString("name").replace("&amp;", "&");
                submenu.add(R.id.recommended_group, (i + 1), 0, name).setIcon(R.drawable.ic_square_gray_96dp);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /*
     * Send event information to Answers and Facebook whenever a search occurs.
     */
    private void logSearchEvent(String query) {
        // One timestamp string, from Date.toString, goes to both analytics services so their two
        // records carry the same date.
        String dateString = String.valueOf(new Date());
        SearchEvent searchEvent = new SearchEvent();
        searchEvent.putQuery(query);
        searchEvent.putCustomAttribute("date", dateString);
        Answers.getInstance().logSearch(searchEvent);
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle parameters = new Bundle();
        parameters.putString("fb_search_string", query);
        parameters.putString("date", dateString);
        logger.logEvent("fb_mobile_search", parameters);
    }

    /*
     * Load profile information from the cache if it is less than a day old, otherwise fetch it
     */
    private void loadProfileInfo() {

        SharedPreferences preferences = getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
        long timestamp = preferences.getLong(getString(R.string.saved_profile_info_timestamp), 0);
        // 86400000 ms is 24 × 60 × 60 × 1000, or one day. A missing timestamp reads as 0 and
        // forces a fetch, and so does an empty cached string.
        if(timestamp > 0 && System.currentTimeMillis() - timestamp < 86400000) {
            String profileInfo = preferences.getString(getString(R.string.saved_profile_info), "");
            if(!profileInfo.equals("")) {
                JsonObject jsonUser = new JsonParser().parse(profileInfo).getAsJsonObject();
                // The cached profile fills User straight away, without a network call.
                populateUser(jsonUser);
            } else {
                fetchProfileInfo();
            }
        } else {
            fetchProfileInfo();
        }
    }

    /*
     * Use stored credentials or stored Facebook login information to login automatically
     */
    private void autoLogin() {
        SharedPreferences preferences = getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String username = preferences.getString("USERNAME", "");
        String password = preferences.getString("PASSWORD", "");
        if (!username.isEmpty() && !password.isEmpty()) {
            // Drops two characters from each end of the stored value. A stored value of exactly
            // four characters therefore leaves an empty string, and no login is attempted.
            password = password.substring(2, password.length() - 2);
            if (!password.equals("")) {
                CookieManagerHolder.resetCookieManager();
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setContext(this);
                loginFragment.performLogin(this, username, password);
                // Runs as soon as performLogin returns. If a profile under a day old is cached, it
                // comes from preferences and not from the network.
                loadProfileInfo();
            }
        } else if (com.facebook.AccessToken.getCurrentAccessToken() != null){
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.handleFacebookLogin(this);
        }
    }

    /*
     * Load Editor Picks after a logout
     */
    private void loadEditorPicks() {
        // Acts only when the shown screen is the subscription, balance or profile screen, which
        // need a login. After logout, any other screen stays as it is.
        if(selectedMenuItem != null && (selectedMenuItem.getItemId() == R.id.nav_subscription_fragment
                || selectedMenuItem.getItemId() == R.id.nav_balance_fragment
                || selectedMenuItem.getItemId() == R.id.nav_profile_fragment)) {
            MediaGridFragment editorPicksFragment = MediaGridFragment.newInstance("editor-picks", null, null, null, null);
            // The refresh-pending flag also makes the toolbar home button swap this grid for the
            // latest grid when it is tapped later.
            editorPicksFragment.setRefreshPending(true);
            try {
                toolbar.setTitle("Editor Picks");
                MenuItem editorPicks = navigationView.getMenu().findItem(R.id.nav_editor_trending);
                editorPicks.setCheckable(true);
                editorPicks.setChecked(true);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Removes the old fragment in one commit and puts Editor Picks in content_frame in
                // a second. Both use plain commit, which throws if the activity's state is already
                // saved; the catch logs that.
                fragmentTransaction.remove(currentFragment);
                fragmentTransaction.commit();
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, editorPicksFragment);
                fragmentTransaction.commit();
                currentFragment = editorPicksFragment;
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /*
     * Fetch profile information from the API, cache it and populate the User object which can be
     * reused frequently for account information
     */
    private void fetchProfileInfo() {
        // Runs asynchronously, so callers return before User is filled.
        ApiService apiInterface = ApiClient.createService(ApiService.class);
        String url = "https://videoportal.example/rest2.php?profileInfo=1";
        Call<JsonObject> json = apiInterface.fetchJson(url);
        json.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    JsonObject jsonObject = response.body();
                    // A non-null body is saved together with the current time, so loadProfileInfo
                    // can reuse it for a day. After that it is copied into User. A null body, as
                    // Retrofit returns for an error status, leaves both the cache and User
                    // untouched.
                    if (jsonObject != null) {
                        SharedPreferences preferences = getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        String profileInfo = jsonObject.toString();
                        editor.putString(getString(R.string.saved_profile_info), profileInfo);
                        editor.putLong(getString(R.string.saved_profile_info_timestamp), System.currentTimeMillis());
                        editor.apply();
                        populateUser(jsonObject);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure is only logged, and User keeps its earlier values.
                Crashlytics.logException(t);
            }
        });
    }

    /*
     * Update navigation menu to show profile image, profile name, and log in/out
     */
    protected void updateNavHeader() {
        // Does nothing until onCreate has found navigationView. View writes go through
        // runOnUiThread, so it can also be called from network callbacks.
        if (navigationView != null) {
            final User user = User.getInstance();
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_login_fragment);
            // Logged in: the menu item reads sign out, the avatar is drawn as a circle if User has
            // one, and the username is shown. Logged out: the item reads sign in, the default
            // person icon is shown and the name is blank.
            if (user.isLoggedIn()) {
                if (menuItem != null) {
                    menuItem.setTitle(R.string.sign_out);
                    menuItem.setIcon(R.drawable.ic_menu_log_out);
                }
                if(profileImage != null && user.getAvatar() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), user.getAvatar());
                            drawable.setCircular(true);
                            profileImage.setImageDrawable(drawable);
                        }
                    });
                }
                if(profileName != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            profileName.setText(user.getUsername());
                        }
                    });
                }
            } else {
                if (menuItem != null) {
                    menuItem.setTitle(R.string.sign_in);
                    menuItem.setIcon(R.drawable.ic_menu_log_out);
                }
                if (profileImage != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            profileImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_white_24dp));
                            profileName.setText("");
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4 is the request code openLogin starts LoginActivity with. Whatever the result code, the
        // header and the profile are refreshed on return.
        if(requestCode == 4) {
            updateNavHeader();
            loadProfileInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only with the drawer closed does it reach the default
        // back handling, whose errors are logged.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        // Runs in both cases, so closing the drawer with back also puts the saved title back on
        // the toolbar.
        if(currentTitle != null && !currentTitle.isEmpty()) {
            toolbar.setTitle(currentTitle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            // If the content is a MediaGridFragment flagged as refresh-pending, it is replaced by
            // a new latest grid. Any other content pops the back stack, and a grid without the
            // flag is left alone.
            toolbar.findViewById(R.id.ab_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    if(fragment instanceof MediaGridFragment) {
                        if (((MediaGridFragment) fragment).isRefreshPending()) {
                            try {
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.remove(currentFragment);
                                fragmentTransaction.commit();

                                currentFragment = MediaGridFragment.newInstance("latest", null, null, null, null);

                                fragmentManager = getSupportFragmentManager();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                                // commitAllowingStateLoss lets the swap go through even after the
                                // activity's state has been saved.
                                fragmentTransaction.commitAllowingStateLoss();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    } else {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
            toolbar.setTitle("VideoPortal");
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // An offset of 1.0 means the drawer is fully open, so the header shows the login
                // state at the moment it becomes visible.
                if (slideOffset == 1.0f) {
                    updateNavHeader();
                }
            }
        };
        navigationView = findViewById(R.id.navigation_view);
        setupNavigation(navigationView);

        drawerLayout.addDrawerListener(drawerToggle);

        // Without a network connection, neither content nor the Recommended list is loaded; only
        // the no_connection view is shown.
        if (Utils.isNetworkConnected(this)) {
            User user = User.getInstance();
            SharedPreferences preferences = getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
            // USERID is stored as a string and reads as 0 when absent.
            int userId = Integer.parseInt(preferences.getString("USERID", "0"));
            Menu menu = navigationView.getMenu();
            if(user.isLoggedIn()) {
                toolbar.setTitle("Subscriptions");
            } else if(userId > 0){
                toolbar.setTitle("Subscriptions");
            } else {
                toolbar.setTitle("Editor Picks");
            }
            // The start screen is the trending grid under the Editor Picks title and is recorded
            // as selectedMenuItem, so tapping Editor Picks in the drawer only closes the drawer.
            toolbar.setTitle("Editor Picks");
            MenuItem editorPicks = menu.findItem(R.id.nav_editor_trending);
            editorPicks.setCheckable(true);
            editorPicks.setChecked(true);
            selectedMenuItem = editorPicks;
            navigationView.getMenu().getItem(1).setChecked(true);
            loadMediaFragment("trending");
            // A fresh cache file returns JSON here and fills the submenu at once. Otherwise null
            // comes back, and the network callback fills the submenu later.
            String recommended = loadRecommendedChannels();
            if (recommended != null) {
                populateRecommended(recommended);
            }
        } else {
            findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        }

        recordButton = findViewById(R.id.record_button);
        // Opens the camera app named by its package if it is installed. Otherwise it opens this
        // app's store page through a market: URI.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.rumble.camera");
                if(intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=com.zalnevio.goodio"));
                    startActivity(intent);
                }
            }
        });

        // The drawer's first header view holds the avatar and name views that updateNavHeader
        // writes.
        View headerLayout = navigationView.getHeaderView(0);
        profileImage = headerLayout.findViewById(R.id.profile_image);
        profileName = headerLayout.findViewById(R.id.profile_name);

        MediaRouter.getInstance(this);
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        // The Cast button offers only routes that support live audio or remote playback.
        builder.addControlCategory("android.media.intent.category.LIVE_AUDIO");
        builder.addControlCategory("android.media.intent.category.REMOTE_PLAYBACK");
        mediaRouteSelector = builder.build();

        // handleSearch runs last: if the launch intent is a search, the search grid replaces the
        // trending grid loaded above.
        autoLogin();
        handleSearch(getIntent());

    }

    /*
     * A search the SearchView hands in, to a new screen or to this one: keep the query for the
     * suggestions, log it and show the matching videos under it
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps the newest search as the activity's intent. The search-click listener in
        // onCreateOptionsMenu reads it back to prefill the field.
        setIntent(intent);
        handleSearch(intent);
    }

    private void handleSearch(Intent intent) {
        // Intents that are not searches, such as a normal launch, are ignored.
        if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
            return;
        }
        String query = intent.getStringExtra(SearchManager.QUERY);
        // Saving the query to the recent-suggestions provider lets it appear as a suggestion in
        // later searches.
        new SearchRecentSuggestions(this, RumbleSuggestionsProvider.AUTHORITY, RumbleSuggestionsProvider.MODE)
                .saveRecentQuery(query, null);
        logSearchEvent(query);
        // Search results replace whatever is in content_frame and become currentFragment. The
        // toolbar then shows the query.
        currentFragment = MediaGridFragment.newInstance(null, null, query, null, null);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commitAllowingStateLoss();
        toolbar.setTitle(query);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchManager != null) {
            // Ties the SearchView to the searchable configuration, so a submitted query is sent as
            // an ACTION_SEARCH intent.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapses the field first. Returning false then lets the SearchView carry on
                // with its default submit.
                searchMenuItem.collapseActionView();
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
                searchMenuItem.collapseActionView();
                // Logs the text in the field at the time of the click, before the default
                // suggestion handling runs.
                logSearchEvent(searchView.getQuery().toString());
                return false;
            }
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }
        });
        // When the search icon expands the field, it is prefilled with the query of the last
        // search intent, if there was one.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();
                if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                    String query = intent.getStringExtra(SearchManager.QUERY);
                    searchView.setQuery(query, false);
                }
            }
        });

        try {
            // If the Cast menu item has no MediaRouteActionProvider, the call fails with a
            // NullPointerException. The catch leaves the menu without a route selector.
            MediaRouteActionProvider mediaRouteMenuItem = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item));
            mediaRouteMenuItem.setRouteSelector(mediaRouteSelector);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // The edit and check actions in the main menu start hidden.
        MenuItem menuItem = menu.findItem(R.id.action_edit);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.action_check);
        menuItem.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState matches the drawer indicator to the drawer's state once the activity's state
        // has been restored.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected String loadRecommendedChannels() {

        String recommendedChannels = "recommended_channels.txt";
        File file = new File(getCacheDir(), recommendedChannels);

        // 604800000 ms is 7 × 86400000, or one week. A missing or older file triggers a fetch
        // instead.
        if(file.exists() && System.currentTimeMillis() - file.lastModified() < 604800000) {
            try {
                StringBuilder jsonBuilder = new StringBuilder();
                // Lines are joined without separators, which still parses as JSON because line
                // breaks between JSON tokens are only whitespace.
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonBuilder.append(line);
                }
                reader.close();
                recommendedJson = jsonBuilder.toString();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        } else {
            ApiService apiInterface = ApiClient.createService(ApiService.class);
            String url = "https://videoportal.example/api/v0/Media.Featured.mrss?_p=YOUR_API_KEY";
            Call<List<JsonObject>> jsonPojo = apiInterface.fetchJsonList(url);
            jsonPojo.enqueue(new Callback<List<JsonObject>>() {
                @Override
                public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                    List<JsonObject> jsonObjects = response.body();
                    if(jsonObjects != null) {
                        try {
                            // List.toString gives "[", the elements joined by ", ", then "]".
                            // Gson's JsonObject.toString gives JSON, so the result is a valid JSON
                            // array.
                            recommendedJson = jsonObjects.toString();
                            File newFile = new File(getCacheDir(), recommendedChannels);
                            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                            // Rewriting the file resets its age, so the cache counts a week from
                            // this fetch. An empty list is still cached, but the submenu is filled
                            // only when the list has entries.
                            fileOutputStream.write(recommendedJson.getBytes());
                            fileOutputStream.close();
                            if(jsonObjects.size() > 0) {
                                populateRecommended(recommendedJson);
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
                @Override
                public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                    Crashlytics.logException(t);
                }
            });
        }

        // Returns the cached text, or the field's earlier value while a network fetch is still
        // pending.
        return recommendedJson;
    }

    public void saveTitle() {
        // Called by navigateTo before it changes the title, so back and the empty-title fallback
        // can restore the previous one.
        currentTitle = toolbar.getTitle().toString();
    }

    /*
     * Handle the click of the Log In menu item. If a user is logged in then show the Log Out dialog. Otherwise show
     * the Login screen.
     */
    protected void handleLoginClick() {
        // A logged-in user gets the logout sheet, whose choice comes back through onLogOutChosen.
        // Anyone else goes to LoginActivity.
        if(User.getInstance().isLoggedIn()) {
            LogOutBottomSheet dialogFragment = new LogOutBottomSheet();
            dialogFragment.show(getSupportFragmentManager(), "Log Out Dialog Fragment");
        } else {
            openLogin();
        }
    }

    /*
     * Introduce the Login screen
     */
    protected void openLogin() {
        Intent i = new Intent(NavigationActivity.this, LoginActivity.class);
        // Request code 4 routes the return of LoginActivity to onActivityResult, which refreshes
        // the header and the profile.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i, 4);
    }

    protected void loadMediaFragment(String endPoint) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Builds a grid for the given endpoint and records it as currentFragment.
            // commitAllowingStateLoss keeps a call made after the state is saved from throwing.
            currentFragment = MediaGridFragment.newInstance(endPoint, null, null, null, null);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, currentFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    protected void setupNavigation(NavigationView navigationView) {

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Offline taps do nothing. Returning true still shows the tapped item as
                        // selected.
                        if(Utils.isNetworkConnected(NavigationActivity.this)) {
                            navigateTo(menuItem);
                        }
                        return true;
                    }
                });
    }

    public void navigateTo(MenuItem menuItem) {
        Class<?> fragmentClass;
        String fragmentTitle;

        // Tapping the item that is already shown only closes the drawer.
        if(selectedMenuItem != null && selectedMenuItem == menuItem) {
            drawerLayout.closeDrawers();
            return;
        }

        saveTitle();

        // Picks the fragment class and title. The account screens get a title only when logged in,
        // and the login item keeps the current title. Every other id falls to MediaGridFragment,
        // including Editor Picks and the recommended ids 1 to 5.
        switch(menuItem.getItemId()) {
            case R.id.nav_balance_fragment:
                fragmentClass = AccountOverviewFragment.class;
                fragmentTitle = "";
                if(User.getInstance().isLoggedIn()) {
                    fragmentTitle = "Account Overview";
                }
                break;
            case R.id.nav_subscription_fragment:
                fragmentClass = MediaGridFragment.class;
                fragmentTitle = "";
                break;
            case R.id.nav_profile_fragment:
                fragmentClass = ProfileFragment.class;
                fragmentTitle = "";
                if(User.getInstance().isLoggedIn()) {
                    fragmentTitle = "Account Options";
                }
                break;
            case R.id.nav_user_media_fragment:
                fragmentClass = MyVideosPagerFragment.class;
                fragmentTitle = "";
                if(User.getInstance().isLoggedIn()) {
                    fragmentTitle = "My Videos";
                }
                break;
            case R.id.nav_login_fragment:
                fragmentClass = LoginFragment.class;
                fragmentTitle = currentTitle;
                break;
            default:
                fragmentClass = MediaGridFragment.class;
                fragmentTitle = "";
        }

        Fragment fragment = null;
        boolean refresh = true;
        try {
            // Created by reflection through the no-argument constructor. A failure is logged and
            // leaves fragment null.
            fragment = (Fragment) fragmentClass.newInstance();
            if(menuItem.getItemId() == R.id.nav_user_media_fragment) {
                ((MyVideosPagerFragment) fragment).setPagerBinder(this);
            }
            // An empty title, including one left empty because nobody is logged in, falls back to
            // the saved currentTitle.
            if(fragmentTitle.equals("")) {
                fragmentTitle = currentTitle;
            }
            toolbar.setTitle(fragmentTitle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // Only ids mapped to MediaGridFragment reach this branch. The reflected instance is
        // replaced by a grid built for an endpoint or a channel slug.
        if(fragment instanceof  MediaGridFragment && (fragmentClass != MyVideosPagerFragment.class && (fragmentClass != FollowFragment.class))) {
            // Channel is selected
            if(menuItem.getItemId() == R.id.nav_subscription_fragment) {
                fragmentTitle = "Home";
                fragment = MediaGridFragment.newInstance("subscriptions", null, null, null, null);
            } else if(menuItem.getItemId() == R.id.nav_editor_trending) {
                fragmentTitle = "Editor Picks";
                fragment = MediaGridFragment.newInstance("trending", null, null, null, null);
            } else if(menuItem.getItemId() == 1 || menuItem.getItemId() == 2 || menuItem.getItemId() == 3 || menuItem.getItemId() == 4 || menuItem.getItemId() == 5) {
                if (recommendedItems.size() > 0) {
                    JSONObject jsonObject = recommendedItems.get(menuItem.getItemId() - 1);
                    try {
                        fragmentTitle = jsonObject.get("name").toString();
                        fragmentTitle = fragmentTitle.replace("&amp;", "&");
                        fragment = MediaGridFragment.newInstance(null, (String) jsonObject.get("slug"), null, null, null);
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            } else {
                Channel channel = channels.get(menuItem.getItemId() - 1);
                fragment = MediaGridFragment.newInstance(null, channel.getSlug(), null, null, null);
            }
            // Pops one back-stack entry, if there is one, before the grid is swapped.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
            // Subscriptions need a login. A logged-out user is sent to LoginActivity instead: the
            // content stays, the previous title is restored, and refresh is cleared.
            if(!User.getInstance().isLoggedIn() && menuItem.getItemId() == R.id.nav_subscription_fragment) {
                refresh = false;
                openLogin();
                fragmentTitle = currentTitle;
            } else {
                ((MediaGridFragment) fragment).setRefreshPending(true);
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(currentFragment);
                    fragmentTransaction.commit();

                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.commit();
                    currentFragment = fragment;
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
            toolbar.setTitle(fragmentTitle);
        } else if(menuItem.getItemId() == R.id.nav_login_fragment) {
            // The login item opens either the logout sheet or LoginActivity. It never becomes the
            // selected screen.
            handleLoginClick();
            refresh = false;
        } else if(User.getInstance().isLoggedIn()) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(currentFragment);
                fragmentTransaction.commit();

                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        } else {
            openLogin();
            refresh = false;
        }
        // refresh is true only when a new screen was actually shown. Only then is the item
        // recorded and checked, so a tap that opens login leaves no check mark.
        if(menuItem.getItemId() != R.id.nav_login_fragment && refresh) {
            selectedMenuItem = menuItem;
        }
        menuItem.setCheckable(refresh);
        menuItem.setChecked(refresh);
        drawerLayout.closeDrawers();
    }

    public void animateRecordButton(boolean moveUp) {

        // translationY is in pixels: true lifts the button 150 px above its resting place and
        // false brings it back. Each call animates from the current position.
        FloatingActionButton recordButton = findViewById(R.id.record_button);
        if (moveUp) {
            recordButton.animate().translationY(-150).setInterpolator(new LinearInterpolator()).start();
        }
        else {
            recordButton.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
        }

    }

    /*
     * Populate User object with information from JSON API call
     */
    private void populateUser(JsonObject jsonObject) {
        try {
            User user = User.getInstance();
            // Gson returns null for a missing member, so a missing key throws here. The catch logs
            // it, and fields set before the missing key keep their new values.
            user.setName(jsonObject.get("name").getAsString());
            user.setEmail(jsonObject.get("email").getAsString());
            // The two address lines are joined with one space, for example "12 Main St" and "Apt
            // 4" become "12 Main St Apt 4".
            user.setAddress(jsonObject.get("address1").getAsString() + " " + jsonObject.get("address2").getAsString());
            user.setCity(jsonObject.get("city").getAsString());
            user.setStateProv(jsonObject.get("stateprov").getAsString());
            user.setPostalCode(jsonObject.get("postalcode").getAsString());
            user.setPhone(jsonObject.get("phone").getAsString());
            user.setPayinfo(jsonObject.get("payinfo").getAsString());
            user.setCountryId(jsonObject.get("countryID").getAsString());
            // validated is sent as text: "1" sets it true, and any other number sets it false.
            int validated = Integer.parseInt(jsonObject.get("validated").getAsString());
            user.setValidated(validated == 1);
            OneSignal.setEmail(user.getName());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /*
     * Delete User Information when the Logout button is clicked. Auto Login
     * Should not occur when this happens.
     */
    @Override
    public void onLogOutChosen(BottomSheetDialogFragment dialog, int which) {
        // Only option 0 logs out and dismisses the sheet. Other values leave it open.
        if (which == 0) {
            try {
                // Logging out of Facebook clears the token autoLogin checks. Clearing preferences
                // removes USERNAME, PASSWORD, USERID and the cached profile, so the next start
                // neither logs in nor reuses the profile.
                com.facebook.login.LoginManager.getInstance().logOut();
                SharedPreferences preferences = getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
                preferences.edit().clear().apply();
                User.getInstance().logout();
                CookieManagerHolder.resetCookieManager();
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // Content that is not a grid, such as an account screen, is popped off the back
                // stack before the header is reset.
                if (!(fragment instanceof MediaGridFragment)) {
                    getSupportFragmentManager().popBackStack();
                }
                updateNavHeader();
                // Runs after the header update, so the drawer already shows sign in when Editor
                // Picks appears.
                loadEditorPicks();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /*
     * Hide the Record button while videos play on a Cast device
     */
    public void setRemotePlayback(boolean remotePlayback) {
        // GONE also removes the button from layout, not only from view.
        recordButton.setVisibility(remotePlayback ? View.GONE : View.VISIBLE);
    }

    /*
     * A Cast option was chosen: the Record button follows whether a Cast device is connected
     */
    @Override
    public void onOptionSelected(DialogFragment dialog, int which) {
        // The option index is ignored. The live Cast session decides: no session, or one not
        // connected, shows the Record button again.
        CastSession castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        setRemotePlayback(castSession != null && castSession.isConnected());
    }

    @Override
    public void bindViewPager(ViewPager viewPager) {

    }

}
