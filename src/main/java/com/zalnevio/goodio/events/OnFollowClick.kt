/*
 * Immutable event pairing a nullable Featured item with a nullable state string.
 */
package com.zalnevio.goodio.events

import com.zalnevio.goodio.ui.follow.model.Featured

data class OnFollowClick(val item: Featured?, val state: String?)
