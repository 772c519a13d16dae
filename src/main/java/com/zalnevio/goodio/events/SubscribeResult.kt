/*
 * Immutable event pairing a non-null VideoItem with a state string.
 */
package com.zalnevio.goodio.events

import com.zalnevio.goodio.models.VideoItem

data class SubscribeResult(val media: VideoItem, val state: String)
