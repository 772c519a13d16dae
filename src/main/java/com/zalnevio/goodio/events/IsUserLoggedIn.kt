/*
 * Immutable event holder wrapping one Boolean login flag, compared by value.
 */
package com.zalnevio.goodio.events

data class IsUserLoggedIn(val isUserLoggedIn: Boolean)
