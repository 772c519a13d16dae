package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework's RemoteMediaClient: the media control of a connected cast
 * session. The device's queue is kept here: items the caller loads or inserts get an id and a
 * place in it, and the media status reports the queue and the item playing.
 */
public class RemoteMediaClient {

    private final List<MediaQueueItem> queue = new ArrayList<>();
    private int currentItemId = MediaQueueItem.INVALID_ITEM_ID;
    private int lastItemId;

    /** Replaces the queue with the items and plays the one at startIndex. */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        queue.clear();
        currentItemId = MediaQueueItem.INVALID_ITEM_ID;
        queueInsertItems(items, MediaQueueItem.INVALID_ITEM_ID, customData);
        currentItemId = queue.get(startIndex).getItemId();
    }

    /** Inserts the items before the item with insertBeforeItemId, or at the end for INVALID_ITEM_ID. */
    public void queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData) {
        int at = queue.size();
        for (int i = 0; i < queue.size(); i++)
            if (queue.get(i).getItemId() == insertBeforeItemId)
                at = i;
        for (MediaQueueItem item : items)
            queue.add(at++, new MediaQueueItem(item.getMedia(), ++lastItemId));
    }

    /** Inserts the item as queueInsertItems does and plays it. */
    public void queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId, JSONObject customData) {
        queueInsertItems(new MediaQueueItem[]{item}, insertBeforeItemId, customData);
        currentItemId = lastItemId;
    }

    /** Null until media is loaded, as before the device reports a status. */
    public MediaStatus getMediaStatus() {
        return queue.isEmpty() ? null : new MediaStatus(queue, currentItemId);
    }
}
