package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's MediaQueueItem: one media of a cast device's queue. A new item has
 * no id; the device gives it one when it takes it into the queue.
 */
public class MediaQueueItem {

    public static final int INVALID_ITEM_ID = 0;

    private final MediaInfo media;
    private final int itemId;

    /** The item as the device holds it, under the id the device gave it. */
    public MediaQueueItem(MediaInfo media, int itemId) {
        this.media = media;
        this.itemId = itemId;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    public static class Builder {
        private final MediaInfo media;

        public Builder(MediaInfo media) {
            this.media = media;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem(media, INVALID_ITEM_ID);
        }
    }
}
