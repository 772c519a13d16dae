/*
 * Holds the feed's paging state: one paged media source over the API service, whose page hook pads
 * each page with blank VideoItems, a DataSource.Factory that hands out that source, and a LiveData
 * of PagedList built lazily from the factory. Each filterBy method passes a filter value to the
 * source and drops the cached LiveData, so the next getPagedList call builds a new one. Callers
 * must call getPagedList again after filtering to get that new LiveData. A single shared instance
 * is reachable through getInstance.
 */
package com.zalnevio.goodio;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.zalnevio.goodio.models.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class FeedViewModel extends ViewModel {

    private final PagedMediaSource<VideoItem> dataSource;
    private LiveData<androidx.paging.PagedList<VideoItem>> pagedListLiveData;
    /**
     * Cleared on every getPagedList call; nothing in this class sets it to true.
     */
    public boolean refreshing = false;
    androidx.paging.DataSource.Factory<Integer, VideoItem> dataSourceFactory;
    /**
     * Replaced by each mapItems call, so it holds only the most recently mapped page, not the
     * accumulated feed.
     */
    List<VideoItem> items = new ArrayList<>();

    {
        // The instance initializer runs before the constructor body, which is how the final
        // dataSource field gets assigned without constructor code.
        dataSource = new PagedMediaSource<VideoItem>(ApiClient.createService(ApiService.class)) {
            // Pads the loaded page with empty items up to loadSize
            @Override
            protected List<VideoItem> mapItems(List<VideoItem> items, int loadSize) {
                // Returns a list exactly loadSize long: a page of 7 with loadSize 10 gives the 7
                // items and then 3 blank VideoItems, and a page of 12 keeps only the first 10.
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
            protected List<VideoItem> mapItems(List<VideoItem> items, int loadSize) {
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

    public LiveData<androidx.paging.PagedList<VideoItem>> getPagedList() {
        refreshing = false;
        if (pagedListLiveData == null) {
            androidx.paging.PagedList.Config.Builder configBuilder = new androidx.paging.PagedList.Config.Builder();
            // Pages of 10 items; a prefetch distance of 5 asks for the next page once access comes
            // within 5 items of the loaded end; without placeholders the list size grows only as
            // items load.
            configBuilder.setPageSize(10);
            configBuilder.setPrefetchDistance(5);
            configBuilder.setEnablePlaceholders(false);
            androidx.paging.PagedList.Config config = configBuilder.build();
            // LivePagedListBuilder does no loading here; it starts when the LiveData becomes
            // active through an observer.
            pagedListLiveData = new androidx.paging.LivePagedListBuilder<>(getDataSourceFactory(), config)
                    .build();
        }
        return pagedListLiveData;
    }

    public androidx.paging.DataSource.Factory<Integer, VideoItem> getDataSourceFactory() {
        if (dataSourceFactory == null) {
            // Built once; every create() call returns the same dataSource instance rather than a
            // new source.
            dataSourceFactory = new androidx.paging.DataSource.Factory<Integer, VideoItem>() {
                @Override
                public androidx.paging.DataSource<Integer, VideoItem> create() {
                    return dataSource;
                }
            };
        }

        return dataSourceFactory;
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public void filterByWords(String words) {
        dataSource.setWords(words);
        // Only drops the cached LiveData; observers of the old LiveData stay attached to it.
        pagedListLiveData = null;
    }

    public void filterByContentType(String contentType) {
        dataSource.setContentType(contentType);
        pagedListLiveData = null;
    }

    public void filterByUrl(String url) {
        dataSource.setUrl(url);
        pagedListLiveData = null;
    }

    public void filterByCategory(String category) {
        dataSource.setSlug(category);
        pagedListLiveData = null;
    }

    public void filterByFeed(String feed) {
        dataSource.setFeed(feed);
        pagedListLiveData = null;
    }

    /**
     * The holder class is initialized by the JVM on first access, so the shared instance is
     * created once, on the first getInstance call; the public constructor still lets other
     * instances exist.
     */
    public static FeedViewModel getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final FeedViewModel instance = new FeedViewModel();
    }
}
