/*
 * Five integer counters of plays, views and revenue, each defaulting to zero.
 */
package com.zalnevio.goodio.ui.videodetail

data class Rumble(
        var plays_1: Int = 0,
        var plays_2: Int = 0,
        var revenue: Int = 0,
        var views: Int = 0,
        var views_2: Int = 0) {
}
