/*
 * Holds a notify flag and an optional vote; rumblesVote reads rumbles_vote.
 */
package com.zalnevio.goodio.ui.videodetail

import com.zalnevio.goodio.models.VoteInfo

data class ExtData(
        var notify: Boolean = false,
        var rumbles_vote: VoteInfo? = null) {
    val rumblesVote: VoteInfo?
        get() = rumbles_vote
}
