package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast SDK's MediaStatus: the queue of a cast device and its current item, as
 * the device last reported them.
 */
public class MediaStatus {

    public static final int REPEAT_MODE_REPEAT_OFF = 0;

    private final List<MediaQueueItem> queueItems;
    private final int currentItemId;

    public MediaStatus(List<MediaQueueItem> queueItems, int currentItemId) {
        this.queueItems = new ArrayList<>(queueItems);
        this.currentItemId = currentItemId;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public int getQueueItemCount() {
        return queueItems.size();
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    /** The index of the item with this id, or null when the queue holds none. */
    public Integer getIndexById(int itemId) {
        for (int i = 0; i < queueItems.size(); i++)
            if (queueItems.get(i).getItemId() == itemId)
                return i;
        return null;
    }

    /** The item at this index, or null past the ends of the queue. */
    public MediaQueueItem getQueueItem(int index) {
        return index < 0 || index >= queueItems.size() ? null : queueItems.get(index);
    }
}
