package com.zalnevio.goodio;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.u;

import com.zalnevio.goodio.models.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance returns one shared instance. The paged list is built lazily and dropped after any
 * filter change.
 */
public class FeedViewModel extends u {

    private final PagedMediaSource<VideoItem> dataSource;
    private LiveData<b.s.g_2<VideoItem>> pagedListLiveData;
    public boolean refreshing = false;
    b.s.d_2.a<Integer, VideoItem> dataSourceFactory;
    List<VideoItem> items = new ArrayList<>();

    {
        // The override replaces the items field with each padded page, so getItems returns the
        // latest padded page, not every item loaded.
        dataSource = new PagedMediaSource<VideoItem>(ApiClient.createService(ApiService.class)) {
            // Pads the loaded page with empty items up to loadSize
            @Override
            protected List<VideoItem> padWithPlaceholders(List<VideoItem> items, int loadSize) {
                // The result always has exactly loadSize entries. With 3 loaded and loadSize 5,
                // slots 3 and 4 get empty VideoItem objects, and loaded items past loadSize are
                // dropped.
                FeedViewModel.this.items = new ArrayList<>(loadSize);
                for (int i = 0; i < loadSize; i++) {
                    if (i >= items.size()) {
                        FeedViewModel.this.items.add(new VideoItem());
                    } else {
                        FeedViewModel.this.items.add(items.get(i));
                    }
                }
                return FeedViewModel.this.items;
            }
        };

        SubscriptionPageSource<VideoItem> subscriptionsDataSource = new SubscriptionPageSource<VideoItem>(RumbleApp.getAppContext()) {
            // Pads the loaded page with empty items up to loadSize
            @Override
            protected List<VideoItem> padWithPlaceholders(List<VideoItem> items, int loadSize) {
                FeedViewModel.this.items = new ArrayList<>(loadSize);
                for (int i = 0; i < loadSize; i++) {
                    if (i >= items.size()) {
                        FeedViewModel.this.items.add(new VideoItem());
                    } else {
                        FeedViewModel.this.items.add(items.get(i));
                    }
                }
                return FeedViewModel.this.items;
            }
        };

    }

    public FeedViewModel() {
    }

    public LiveData<b.s.g_2<VideoItem>> getPagedList() {
        // This is cleared on every call, even when the cached list is returned.
        refreshing = false;
        // The list is built once and reused until a filter method sets it back to null.
        if (pagedListLiveData == null) {
            b.s.g_2.f_2.a config_Builder = new b.s.g_2.f_2.a();
            config_Builder.b(10);
            config_Builder.a(5);
            config_Builder.a(false);
            b.s.g_2.f_2 config = config_Builder.a();
            pagedListLiveData = new b.s.e_2<>(getDataSourceFactory(), config)
                    .a();
        }
        return pagedListLiveData;
    }

    public b.s.d_2.a<Integer, VideoItem> getDataSourceFactory() {
        if (dataSourceFactory == null) {
            // Always hands back the same dataSource, so every rebuilt list shares its filter
            // settings.
            dataSourceFactory = new b.s.d_2.a<Integer, VideoItem>() {
                @Override
                public b.s.d_2<Integer, VideoItem> a() {
                    return dataSource;
                }
            };
        }

        return dataSourceFactory;
    }

    public List<VideoItem> getItems() {
        return items;
    }

    /**
     * Each filter only updates dataSource and drops the cached list. Observers keep the old
     * LiveData until getPagedList is called again.
     */
    public void filterByDate(String date) {
        dataSource.setWords(date);
        pagedListLiveData = null;
    }

    public void filterByUser(String user) {
        dataSource.setContentType(user);
        pagedListLiveData = null;
    }

    public void filterByTag(String tag) {
        dataSource.setUrl(tag);
        pagedListLiveData = null;
    }

    public void filterByCategory(String category) {
        dataSource.setSlug(category);
        pagedListLiveData = null;
    }

    public void filterByQuery(String query) {
        dataSource.setFeed(query);
        pagedListLiveData = null;
    }

    /**
     * The JVM initializes the holder class on first access, so the instance is created once.
     */
    public static FeedViewModel getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final FeedViewModel instance = new FeedViewModel();
    }
}
