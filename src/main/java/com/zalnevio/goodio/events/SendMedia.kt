/*
 * Immutable event holder for an optional VideoItem, which may be null.
 */
package com.zalnevio.goodio.events

import com.zalnevio.goodio.models.VideoItem

data class SendMedia(val media: VideoItem?)
