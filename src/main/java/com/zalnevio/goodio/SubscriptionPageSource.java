/*
 * Positional paging source over the subscription list kept in SharedPreferences and read through
 * MediaGridFragment.readStoredSubscriptions. Both loadInitial and loadRange slice that list by
 * position and let subclasses map the slice to the list's element type. Nothing is fetched from
 * the network.
 */
package com.zalnevio.goodio;

import android.content.Context;

import androidx.paging.PositionalDataSource;

import com.zalnevio.goodio.models.VideoItem;

import java.util.List;

public abstract class SubscriptionPageSource<T> extends PositionalDataSource<T> {
    protected List<VideoItem> subscriptions;

    protected final Context context;

    SubscriptionPageSource(Context context) {
        super();
        this.context = context;
        init();
    }

    private void init() {
    }

    @Override
    public void loadInitial(LoadInitialParams params, LoadInitialCallback<T> callback) {
        int total = 0;
        int pageSize = getPageSize();

        int position = computeInitialLoadPosition(params, pageSize);
        int loadSize = computeInitialLoadSize(params, position, pageSize);
        List<T> data = loadSubscriptionPage(position, loadSize);
        // With a page size of 15: a full slice of 15 keeps the total at 15, a slice of 7 gives 7,
        // and an empty slice gives 0.
        if (data.size() > 0) {
            total = pageSize;
            if (total > 0) {
                if (data.size() % pageSize != 0) {
                    total = data.size();
                }
            }
        }
        data.subList(0, Math.min(pageSize, data.size()));
        callback.onResult(data, position, total);

    }

    @Override
    public void loadRange(LoadRangeParams params, LoadRangeCallback<T> callback) {
        callback.onResult(loadSubscriptionPage(params.startPosition, params.loadSize));
    }

    protected abstract List<T> mapItems(List<VideoItem> items, int count);

    /**
     * Every call rereads the stored list and maps the loadSize items from position, so each page
     * gets its own items.
     */
    private List<T> loadSubscriptionPage(int position, int loadSize) {
        int total = 0;

        // null when nothing is stored; mapItems then gets null with a count of 0.
        subscriptions = MediaGridFragment.readStoredSubscriptions(context);
        if (subscriptions != null)
            subscriptions = subscriptions.subList(Math.min(position, subscriptions.size()), Math.min(position + loadSize, subscriptions.size()));
        if (subscriptions !=null)
            total = subscriptions.size();
        return mapItems(subscriptions, total);

    }

    private int getPageSize() {
        // Fixed at 15, matching the feed source.
        return 15;
    }
}
