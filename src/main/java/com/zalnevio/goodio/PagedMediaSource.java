/*
 * Positional paging source that pulls each block of the feed from ApiService, with the filter
 * fields set through the setters, and leaves it to subclasses to map the VideoItem results to the
 * list's element type. Both initial and range loads go through loadPage. The latest response stays
 * in the items field for subclasses.
 */
package com.zalnevio.goodio;

import androidx.paging.PositionalDataSource;

import com.zalnevio.goodio.models.VideoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages the remote feed through ApiService, narrowed by whichever filter fields have been set.
 */
public abstract class PagedMediaSource<T> extends PositionalDataSource<T> {

    protected final ApiService api;
    protected List<VideoItem> items;
    protected String url;
    private String contentType;
    private String slug;
    private String words;
    private String feed;

    PagedMediaSource(ApiService api) {
        super();
        this.api = api;
        resetFilters();
    }

    private void resetFilters() {
        feed = null;
        slug = null;
        words = null;
        contentType = null;
        url = null;
    }

    final void setFeed(String feed) {
        this.feed = feed;
    }

    final void setSlug(String slug) {
        this.slug = slug;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public void loadInitial(LoadInitialParams params, LoadInitialCallback<T> callback) {
        int pageSize = getPageSize();

        int position = computeInitialLoadPosition(params, pageSize);
        int loadSize = computeInitialLoadSize(params, position, pageSize);
        List<T> data = loadPage(position, loadSize);
        int total = 0;
        // With a page size of 15: 15 items give 15 % 15 == 0, so the total stays 15; 7 items give
        // a total of 7; no items give a total of 0.
        if (data.size() > 0) {
            total = pageSize;
            if (total > 0) {
                if (data.size() % pageSize != 0) {
                    total = data.size();
                }
            }
        }
        callback.onResult(data, position, total);
    }

    final void setWords(String words) {
        this.words = words;
    }

    @Override
    public void loadRange(LoadRangeParams params, LoadRangeCallback<T> callback) {
        callback.onResult(loadPage(params.startPosition, params.loadSize));
    }

    protected abstract List<T> mapItems(List<VideoItem> items, int count);

    private List<T> loadPage(int page, int pageSize) {
        try {
            // The API's page argument is the position plus one, so position 0 asks for page 1. The
            // pageSize passed in is the load size, not a page count.
            items = api.getFeed(feed, page + 1, pageSize, slug, words, contentType, url).execute().body();
        } catch (IOException e) {
            // A network failure yields an empty page, so the callback still receives a result.
            items = new ArrayList<>();
        }

        int total = 0;
        // A null body leaves the count at 0 and passes null to mapItems.
        if (items != null)
            total = items.size();
        return mapItems(items, total);
    }

    private int getPageSize() {
        // Fixed at 15 items; loadInitial uses it to work out the position, load size and total.
        return 15;
    }

}
