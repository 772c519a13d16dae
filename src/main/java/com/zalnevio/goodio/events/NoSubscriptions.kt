/*
 * Immutable event holder carrying a single message string, compared by value.
 */
package com.zalnevio.goodio.events

data class NoSubscriptions(val message: String)
