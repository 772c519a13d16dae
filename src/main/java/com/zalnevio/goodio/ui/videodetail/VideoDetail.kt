/*
 * One row of the video detail list. Its type selects the layout and holder, and media is required.
 * AdHolder rewrites isNewRequest and adView so that a loaded ad is kept.
 */
package com.zalnevio.goodio.ui.videodetail

import android.text.Spanned
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.zalnevio.goodio.Comment
import com.zalnevio.goodio.models.VideoItem

data class VideoDetail(val type: VideoDetailType,
                       val media: VideoItem,
                       val comment: Comment? = null,
                       var totalComments: Int? = null,
                       var description: Spanned? = null,
                       var dividerTitle: String? = null,
                       var isNewRequest: Boolean,
                       var adView: PublisherAdView?) {
}
