/*
 * Immutable event holder whose isSubscribed value is an Int, not a Boolean.
 */
package com.zalnevio.goodio.events

data class IsSubscribedEvent(val isSubscribed: Int)
