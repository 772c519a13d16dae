/*
 * Shows a filtered, paged video feed in a one-column grid, with pull-to-refresh, sticky channel
 * headers and cast session tracking. The arguments set by newInstance pick the filters. onCreate
 * reads them and gets the FeedViewModel, then onCreateView builds the RecyclerView, whose setup
 * applies the filters and starts observing the view model's paged list. Each list that arrives
 * gets a fresh adapter, the sticky header decoration is pointed at it, and for the user's "all" or
 * "pending" content the stored votes are merged in front. Taps on header children are routed to
 * the adapter, and a return from the detail screen redraws the remembered row after a one-second
 * timer.
 */
package com.zalnevio.goodio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.zalnevio.goodio.events.DividerDecoration;
import com.zalnevio.goodio.events.EventBus;
import com.zalnevio.goodio.events.NoSubscriptions;
import com.zalnevio.goodio.events.StickyHeaderDecoration;
import com.zalnevio.goodio.events.SubscribeResult;
import com.zalnevio.goodio.listeners.Marker;
import com.zalnevio.goodio.mediafeed.MediaFeedAdapter;
import com.zalnevio.goodio.models.VideoItem;
import com.zalnevio.goodio.ui.videodetail.VideoDetailActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MediaGridFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Marker {
    /**
     * onApplicationDisconnected sets LOCAL and passes castState == REMOTE on to
     * NavigationActivity.
     */
    public enum CastState {
        LOCAL, REMOTE
    }

    FeedViewModel viewModel;
    private StickyHeaderDecoration stickyDecoration;
    /**
     * Holds the last state reported by the scroll listener. Header taps count only while it is
     * IDLE, so a finger lifted at the end of a scroll is not taken as a click.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the event-bus subscription made in onCreate. Both disposables are disposed in
     * onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the one-second timers, so that disposing them in onDestroy keeps a pending timer from
     * firing against a destroyed fragment.
     */
    private CompositeDisposable timerDisposables = new CompositeDisposable();
    private Context context;
    private View rootView;
    private ProgressBar progressBar;
    private String feed;
    private String slug;
    private String words;
    private String userContentType;
    private String url;
    private GridLayoutManager layoutManager;
    private MediaFeedAdapter adapter;
    /** The paged list loadMedia observes, let go when a later call observes another. */
    private androidx.lifecycle.LiveData<androidx.paging.PagedList<VideoItem>> observedList;
    /**
     * Adapter position of the item last opened in the detail screen, or -1 until openVideoDetail
     * sets it. refreshItem and the SubscribeResult handler both redraw this row.
     */
    private int pendingPosition = -1;
    private boolean refreshPending;
    private AppCompatTextView emptyText;
    private com.google.android.gms.cast.framework.CastSession castSession;
    private SessionManagerListener castSessionListener;
    private CastContext castContext;
    private CastState castState;
    /**
     * Cleared on result code 1. In landscape the span count is forced to one only while this is
     * true.
     */
    boolean rotationLocked;
    private MediaViewHolder mediaHandler;
    /**
     * Reloaded in onCreateView, in loadSubscriptions and on result code 2;
     * findSubscriptionByChannelId reads it.
     */
    public JsonArray subscriptionsJson;

    public MediaGridFragment() {
    }

    private void setSpanCountToOne() {
        layoutManager.setSpanCount(1);
    }

    private void setupRecyclerView() {
        // Runs from onCreateView, so rootView is already inflated.
        recyclerView = rootView.findViewById(R.id.media_recycler_view);
        // One column to start with; onActivityCreated and onConfigurationChanged also set it back
        // to one.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        // Only a first adapter: each list emitted in loadMedia replaces it with a new one.
        adapter = new MediaFeedAdapter(this);
        recyclerView.setAdapter(adapter);
        // Reads viewModel, so onCreate must already have assigned it.
        applyFilters();

        DividerDecoration.Builder divBuilder = new DividerDecoration.Builder(getActivity());
        divBuilder.setHeight(R.dimen.default_divider_height);
        divBuilder.setPadding(R.dimen.default_divider_padding);
        divBuilder.setColor(android.R.color.white);
        DividerDecoration div = divBuilder.build();
        recyclerView.addItemDecoration(div);

        // Only the scroll state is recorded, for the touch interceptor below.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                scrollState = newState;
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                // Only the finger-up of a tap is examined; down and move events pass through
                // untouched.
                int action = e.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE && stickyDecoration != null) {
                        // The casts below assume that any header found here is a
                        // MediaFeedAdapter.StickyHeaderViewHolder.
                        RecyclerView.ViewHolder pressedHeader = stickyDecoration.findHeaderAt(e.getX(), e.getY());
                        // The profile picture and the username both open the channel feed.
                        if (stickyDecoration.isHeaderChildClicked(e.getX(), e.getY(), R.id.stickyProfilePic)) {
                            adapter.openChannelFeed(((MediaFeedAdapter.StickyHeaderViewHolder)pressedHeader).getMedia() );
                            // Returning true consumes the tap, so the row under the header does
                            // not also get it; false lets RecyclerView handle the event as usual.
                            return true;
                        }
                        if (stickyDecoration.isHeaderChildClicked(e.getX(), e.getY(), R.id.stickySubscribeButton)) {
                            adapter.handleSubscribeClick(((MediaFeedAdapter.StickyHeaderViewHolder)pressedHeader).getMedia() );
                            return true;
                        }
                        if (stickyDecoration.isHeaderChildClicked(e.getX(), e.getY(), R.id.stickyUsername)) {
                            adapter.openChannelFeed(((MediaFeedAdapter.StickyHeaderViewHolder)pressedHeader).getMedia() );
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * Each non-null argument adds one filter: feed picks the feed, slug the channel or category,
     * words the search words, userContentType the kind of the user's own videos, and url the url.
     * The feed is loaded afterwards even when all are null.
     */
    private void applyFilters() {
        if(feed != null) {
            viewModel.filterByFeed(feed);
        }
        if(slug != null) {
            viewModel.filterByCategory(slug);
        }
        if(words != null) {
            viewModel.filterByWords(words);
        }
        if(userContentType != null) {
            viewModel.filterByContentType(userContentType);
        }
        if(url != null) {
            viewModel.filterByUrl(url);
        }
        loadMedia();
    }

    private void loadMedia() {
        // Earlier lists stop being observed, so after a refilter an older list cannot swap the
        // adapter back.
        if (observedList != null) observedList.removeObservers(this);
        observedList = viewModel.getPagedList();
        viewModel.getPagedList().observe(this ,mediaItems ->
        {
            // Each emission gets a new adapter instead of submitting into the old one.
            this.adapter = null;
            this.progressBar.setVisibility(View.GONE);
            this.adapter = new MediaFeedAdapter(this);
            this.recyclerView.setAdapter(this.adapter);

            this.adapter.submitList(mediaItems);
            timber.log.Timber.d("MEDIA LIST %d", mediaItems.size());
            // The notice is posted only when the subscriptions feed came back empty and the view
            // model has finished refreshing.
            if (feed != null && feed.equals("subscriptions")
                    && mediaItems.size() == 0 && viewModel.refreshing == false) {
                EventBus.INSTANCE.post(new NoSubscriptions("You are not subscribed to any channels, please subscribe to channels "));
            }
            // The decoration is made once, on the first list, and inserted at index 1, after the
            // divider added during setup.
            if (stickyDecoration == null) {
                stickyDecoration = new StickyHeaderDecoration(adapter);
                this.recyclerView.addItemDecoration(stickyDecoration, 1);
            }
            // Later lists come with a new adapter, whose items the headers show from then on
            stickyDecoration.setAdapter(adapter);
            // Merge the user's votes into the feed items, dropping the ones already listed
            if (userContentType!=null && (userContentType.equals("all") || userContentType.equals("pending"))) {
                ArrayList<VideoItem> votes = User.getInstance().getVotes();
                boolean exists = false;
                for (int i = 0; i < votes.size(); i++) {
                    VideoItem vote = votes.get(i);
                    // "all" merges every vote, while "pending" merges only votes whose
                    // getExclusive() is above zero.
                    if(userContentType.equals("all") || (vote.getExclusive()>0 && userContentType.equals("pending"))) {
                        ArrayList<VideoItem> allItems = (ArrayList<VideoItem>) FeedViewModel.getInstance().getItems();
                        exists = false;
                        for (int j = 0; j < allItems.size(); j++) {
                            VideoItem feedItem = allItems.get(j);
                            // Votes are matched to feed items by title: a vote titled "X" counts
                            // as already listed when any feed item is titled "X".
                            if (vote.getTitle().equals(feedItem.getTitle())) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            vote.setCurrentPlayPosition(0L);
                            // New votes go to the front of the FeedViewModel singleton's item
                            // list, with their play position reset to zero.
                            allItems.add(0, vote);
                        } else {
                            // The i-- keeps the next vote from being skipped. With votes [A, B]
                            // and A already listed, A is removed at index 0 and i drops to -1,
                            // then the loop's increment brings it to 0, where B now sits.
                            votes.remove(i--);
                        }
                    }
                }
                ((Activity)context).runOnUiThread(() ->MediaGridFragment.this.adapter.notifyDataSetChanged());
            }
            ((Activity)context).runOnUiThread(() ->MediaGridFragment.this.swipeRefresh.setRefreshing(false));
        });
    }


    private void refreshItem() {
        // Runs one second after a return from the detail screen, redrawing the row that was
        // opened.
        adapter.notifyItemChanged(pendingPosition);
    }

    private void loadSubscriptions() {
        // Refreshes the rumbles and then rereads the stored subscriptions into subscriptionsJson.
        Utils.getRumbles(getActivity());
        subscriptionsJson = Utils.getSubscriptions(getActivity());
        timber.log.Timber.d("");
    }

    /**
     * onSessionSuspended, onSessionResumeFailed and onSessionStartFailed count as disconnection.
     * onSessionStarted and onSessionResumed count as connection. The rest are ignored.
     */
    private void createCastListener() {
        // Built in onCreate before the CastContext lookup; onResume registers it and onPause
        // removes it.
        castSessionListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionSuspended(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String s) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStarting(CastSession session) {

            }

            @Override
            public void onSessionResumeFailed(CastSession session, int i) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResuming(CastSession session, String s) {

            }

            @Override
            public void onSessionResumed(CastSession session, boolean b) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionEnding(CastSession session) {

            }

            @Override
            public void onSessionEnded(CastSession session, int i) {

            }

            private void onApplicationConnected(CastSession castSession) {

                // Keeps the connected session for the rest of the fragment.
                MediaGridFragment.this.castSession = castSession;
                if (null != mediaHandler) {
                    mediaHandler.getMediaItem();
                    throw null;
                }
            }

            private void onApplicationDisconnected() {

                // Always goes back to LOCAL, so setRemotePlayback receives false. context must be
                // a NavigationActivity to receive it.
                castState = CastState.LOCAL;


                if (context instanceof NavigationActivity) ((NavigationActivity)context).setRemotePlayback(castState == CastState.REMOTE);
                ((androidx.appcompat.app.AppCompatActivity)context).invalidateOptionsMenu();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        timerDisposables.dispose();
        // Called only when loadMedia has created the decoration.
        if (stickyDecoration != null) stickyDecoration.release();

    }

    @Override
    public void onPause() {
        super.onPause();
        // castContext stays null when cast setup in onCreate failed. Listener registration is
        // then skipped.
        if (castContext != null) {
            castContext.getSessionManager()
                    .removeSessionManagerListener(castSessionListener, com.google.android.gms.cast.framework.CastSession.class);
        }
    }

    /**
     * Skips the session-manager call when castContext is null, as onPause does. It also returns the
     * activity to unspecified orientation, clearing the portrait lock set for request code 1.
     */
    @Override
    public void onResume() {

        if (castContext != null) {
            castContext.getSessionManager()
                    .addSessionManagerListener(castSessionListener,com.google.android.gms.cast.framework.CastSession.class);
        }
        super.onResume();
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait the span count is always set to one. In landscape it is set only while
        // rotationLocked is true, and otherwise stays as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotationLocked) {
                setSpanCountToOne();
            }
        } else {
            setSpanCountToOne();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Online, the grid stays at one column. Offline, the empty text shows the no-network
        // message and the refresh spinner is stopped.
        if(Utils.isNetworkConnected(context)) {
            setSpanCountToOne();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_network_connection_toast);
            // Posted to the swipe layout's message queue, so the spinner is stopped after the
            // current step finishes.
            swipeRefresh.post(new Runnable() {

                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, so the fragment has to come from newInstance or be
        // given arguments under these same keys.
        feed = getArguments().getString("FEED");
        slug = getArguments().getString("SLUG");
        words = getArguments().getString("WORDS");
        userContentType = getArguments().getString("USERCONTENTTYPE");
        url = getArguments().getString("URL");
        // The view model is scoped to this fragment and must be set before onCreateView, whose
        // setup reads it.
        viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(FeedViewModel.class);
        Resources resources = getResources();
        final int mPhotoThumbnailSize = resources.getDimensionPixelSize(R.dimen.image_thumbnail_size);
        final int mPhotoViewPagerHeight = resources.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        createCastListener();
        // castState becomes LOCAL only when both cast calls succeed. A failure is logged and
        // leaves casting unset instead of ending onCreate.
        try {
            castContext = CastContext.getSharedInstance(context);
            castSession = castContext.getSessionManager().getCurrentCastSession();
            castState = MediaGridFragment.CastState.LOCAL;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Each SubscribeResult redraws the pendingPosition row, with the event's media as the
        // change payload.
        disposables.add(EventBus.INSTANCE.observe(SubscribeResult.class).subscribe(
                subscription -> {

                    adapter.notifyItemChanged(pendingPosition, subscription.getMedia());
                }
        ));


    }

    /**
     * subscriptionsJson must be non-null. Returns the newest entry whose channelId equals the
     * argument, or null when the list is empty or nothing matches.
     */
    public com.google.gson.JsonObject findSubscriptionByChannelId(int channelId) {
        JsonArray subscriptionsArr = subscriptionsJson;
        // Sorted newest first, so when several entries share a channelId the newest one is
        // returned.
        subscriptionsArr = Utils.newestFirst(subscriptionsArr);
        if (subscriptionsArr.size() == 0)
            return null;
        for (com.google.gson.JsonElement channel : subscriptionsArr){
            com.google.gson.JsonObject channelObj = channel.getAsJsonObject();
            // Each entry needs a channelId field that reads as an int.
            int chanId = channelObj.get("channelId").getAsInt();
            if (chanId == channelId)
                return channelObj;
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public static MediaGridFragment newInstance(String feed, String slug, String words, String userContentType, String url) {
        // Any argument may be null; applyFilters then skips that filter.
        MediaGridFragment fragment = new MediaGridFragment();
        Bundle arguments = new Bundle();

        arguments.putString("FEED", feed);
        arguments.putString("SLUG", slug);
        arguments.putString("WORDS", words);
        arguments.putString("USERCONTENTTYPE", userContentType);
        arguments.putString("URL", url);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static List<VideoItem> readStoredSubscriptions(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "DOC", Context.MODE_PRIVATE);

        // A missing key and an empty stored string both give null.
        String subscriptions = sharedPref.getString("subscriptions","");
        if (subscriptions.equalsIgnoreCase("")) return null;
        Gson gson = new Gson();
        // The stored value is a JSON array of VideoItem objects.
        VideoItem[] subscriptionsArr = gson.fromJson(subscriptions, VideoItem[].class);

        // Arrays.asList gives a fixed-size list backed by the array, so callers may take subList
        // views but not add or remove items.
        List subList = Arrays.asList(subscriptionsArr);
        return subList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_grid, container, false);
        progressBar = rootView.findViewById(R.id.smallGridProgress);
        emptyText = rootView.findViewById(R.id.empty);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        // A pull calls onRefresh, which reapplies the filters.
        swipeRefresh.setOnRefreshListener(this);

        swipeRefresh.setColorSchemeColors(
                androidx.core.content.ContextCompat.getColor(context, R.color.green),
                androidx.core.content.ContextCompat.getColor(context, R.color.black),
                androidx.core.content.ContextCompat.getColor(context, R.color.blue),
                androidx.core.content.ContextCompat.getColor(context, R.color.red));
        // The recycler setup applies the filters and so starts the first load.
        setupRecyclerView();
        Utils.getRumbles(getActivity());
        subscriptionsJson = Utils.getSubscriptions(getActivity());
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Reapplies every filter and reloads; the spinner is stopped by the list observer in
        // loadMedia.
        applyFilters();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1 applies only when a media handler is set: rotationLocked is cleared and the
        // activity is held to sensor portrait.
        if (requestCode == 1) {
            if (null != mediaHandler) {
                this.rotationLocked = false;
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else if (requestCode == 2) {
            // Code 2 comes from openVideoDetail. A row must be remembered: subscriptions are
            // reread, and one second later that row is redrawn on the main thread.
            if (pendingPosition != -1) {
                subscriptionsJson = Utils.getSubscriptions(getActivity());
                timerDisposables.add(
                        io.reactivex.Completable.timer(1L, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(() -> MediaGridFragment.this.refreshItem())
                );
            }
        }
    }


    public void openVideoDetail(VideoItem videoItem, Boolean evokeComments, int position) {
        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
        // The detail screen receives the item under "media" and the comments flag under
        // "showComments".
        intent.putExtra( "media", videoItem);
        intent.putExtra( "showComments", evokeComments);
        // Remembered so the result for code 2 and SubscribeResult events can redraw this row.
        pendingPosition = position;
        startActivityForResult(intent, 2);
    }

    public void scheduleLoadSubscriptions(VideoItem videoItem) {
        // One second later, on the main thread, rumbles and subscriptions are reloaded. The timer
        // is kept in timerDisposables, so onDestroy cancels it if the fragment goes first.
        timerDisposables.add(
                io.reactivex.Completable.timer(1L, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> MediaGridFragment.this.loadSubscriptions())
        );
    }
}
