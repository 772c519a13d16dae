/*
 * A BaseViewHolder subtype that MediaGridFragment keeps as its media handler.
 */
package com.zalnevio.goodio;

import com.zalnevio.goodio.models.VideoItem;

public class MediaViewHolder extends BaseViewHolder {
    public VideoItem getMediaItem() {
        throw null;
    }


}
