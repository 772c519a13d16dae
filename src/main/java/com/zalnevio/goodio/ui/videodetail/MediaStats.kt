/*
 * Groups revenue with optional Rumble and Youtube parts; all default empty.
 */
package com.zalnevio.goodio.ui.videodetail

data class MediaStats(
        var revenue: Int = 0,
        var rumble: Rumble? = null,
        var youtube: Youtube? = null) {
}
