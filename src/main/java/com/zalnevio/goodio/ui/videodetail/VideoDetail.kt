package com.zalnevio.goodio.ui.videodetail

import android.text.Spanned
import com.google.android.gms.ads.o.e_2
import com.zalnevio.goodio.Comment
import com.zalnevio.goodio.models.VideoItem

/**
 * Only type and media are required; the other fields may be null, and the var fields may change
 * after creation.
 */
data class VideoDetail(val type: VideoDetailType,
                       val media: VideoItem,
                       val comment: Comment?,
                       var totalComments: Int?,
                       var description: Spanned?,
                       var dividerTitle: String?,
                       var newRequest: Boolean,
                       var adView: e_2?)
