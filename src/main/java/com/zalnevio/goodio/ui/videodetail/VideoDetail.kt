package com.zalnevio.goodio.ui.videodetail

import android.text.Spanned
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.zalnevio.goodio.Comment
import com.zalnevio.goodio.models.VideoItem

/**
 * Only type and media are required; the other fields may be null, and the var fields may change
 * after creation.
 */
data class VideoDetail(val type: VideoDetailType,
                       val media: VideoItem,
                       val comment: Comment? = null,
                       var totalComments: Int? = null,
                       var description: Spanned? = null,
                       var dividerTitle: String? = null,
                       var loading: Boolean,
                       var dividerShowInterstitial: PublisherAdView?) {
    // The ad rows read these names: a new ad is requested while loading, then its view is kept
    var isNewRequest by this::loading
    var adView by this::dividerShowInterstitial
}
